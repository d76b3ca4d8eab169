// Stand-in for the account-link SDK's auth core (not served): a service type the account-link
// screens keep (AccountLinkContext); they call nothing on it.
package com.ali.auth.third.core.service;

public interface MemberExecutorService {
}
