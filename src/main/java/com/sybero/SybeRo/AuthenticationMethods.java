package com.sybero.SybeRo;

/**
 * Enumerations of various authentication methods.
 *
 * @deprecated This class has been deprecated.
 */
@Deprecated
public final class AuthenticationMethods {

    /**
     * A placeholder interface for the server authentication methods. Don't use directly, obtain
     * using {@link AuthenticationMethods}.
     *
     */
    @Deprecated
    public interface AuthenticationMethod {}


     /**
      * The server will not be authenticated.
      */
    public static final AuthenticationMethod None = new AuthenticationMethod() {
        // The text is only for display and logging; these constants are told apart by identity,
        // because the interface declares no equals.
        @Override
        public String toString() {
            return "No authentication";
        }
    };

     /**
      * The administrator password will be used as authentication.
      */
    public static final AuthenticationMethod PasswordOnly = new AuthenticationMethod() {
        @Override
        public String toString() {
            return "Administrator password authentication";
        }
    };

     /**
      * Username and password authentication.
      */
    public static final AuthenticationMethod UsernamePassword = new AuthenticationMethod() {
        @Override
        public String toString() {
            return "Username and password authentication";
        }
    };

    /**
     * Prevents instances from being created.
     */
    private AuthenticationMethods() {
        // The private constructor makes the three constants above the only values ever supplied by
        // this class.
        super();
    }

}
