// Stand-in for the customer-service SDK's SessionLifeCycleOptions (not served).
package com.qiyukf.unicorn.api.lifecycle;

public class SessionLifeCycleOptions {
    public boolean canCloseSession;
}
