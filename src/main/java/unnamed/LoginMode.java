/*
 * Lists three login modes: user required, user optional, or prompting for login.
 */
package unnamed;

public enum LoginMode {
    
    USER_REQUIRED,
    
    USER_OPTIONAL,
    
    PROMPT_LOGIN
};
