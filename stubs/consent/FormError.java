// Stand-in for the consent SDK's FormError (a consent service, not rebuilt here).
package consent;

public class FormError {
    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
