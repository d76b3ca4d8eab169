// Stand-in for the login SDK (not served): the SDK's optional services. The web page opener and
// the carrier one-key service are always there; Huawei sign-in is absent (not a Huawei device).
package com.ali.user.mobile.service;

import com.ali.user.mobile.navigation.NavigatorServiceImpl;
import com.mobile.auth.gatewayauth.CarrierNumberAuthService;

import java.util.HashMap;
import java.util.Map;

public class ServiceFactory {
    private static final Map<Class<?>, Object> sServices = new HashMap<>();

    static {
        sServices.put(NavigatorService.class, new NavigatorServiceImpl());
        sServices.put(NumberAuthService.class, new CarrierNumberAuthService());
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        return (T) sServices.get(clazz);
    }
}
