// Stand-in for the install4j runtime API (com.install4j.api.context.UserCanceledException): the user cancelled an installer action.
package com.install4j.api.context;

public class UserCanceledException extends Exception {

    private static final long serialVersionUID = 1L;

    public UserCanceledException() {
        super("Canceled by the user");
    }
}
