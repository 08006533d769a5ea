package cz.galrirex.security;

/**
 * The obfuscator GalrirexSecurity builds from its salt and key. The value it would decode is hidden
 * from a reader on purpose, so neither direction is written here: unobfuscate fails validation
 * (GalrirexSecurity then returns null, as it does for any wrong input) and obfuscate refuses.
 */
public class AESObfuscator {

    public AESObfuscator(byte[] salt, String password) {
    }

    /** Not written: refuses every value. */
    public String obfuscate(String original) {
        throw new UnsupportedOperationException("AESObfuscator: obfuscation is not written");
    }

    /** Not written: no value passes validation. */
    public String unobfuscate(String obfuscated) throws ValidationException {
        throw new ValidationException("AESObfuscator: decoding is not written");
    }

    /** The value could not be decoded. */
    public static class ValidationException extends Exception {
        public ValidationException(String message) {
            super(message);
        }
    }
}
