package com.youku.usercenter.passport.result;

/**
 * Result of asking the server for a share phrase.
 */
public class GetPhraseResult extends Result {
    public String mPhrase;
}
