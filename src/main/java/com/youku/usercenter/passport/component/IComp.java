/*
 * Lifecycle contract for a component that can be started, stopped and torn down.
 */
package com.youku.usercenter.passport.component;

public interface IComp {

    public void start();

    public void stop();

    public void destory();

}
