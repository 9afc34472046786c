package place.where.tesla.util;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Makes the id of an inspection session: 130 random bits written in base 32.
 */
public final class SessionIdentifierGenerator {

    private static final SecureRandom RANDOM = new SecureRandom();

    private SessionIdentifierGenerator() {
    }

    public static String nextSessionId() {
        return new BigInteger(130, RANDOM).toString(32);
    }
}
