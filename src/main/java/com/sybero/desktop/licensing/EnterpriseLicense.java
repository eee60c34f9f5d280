package com.sybero.desktop.licensing;

import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.util.Base64;

import jakarta.json.Json;
import jakarta.json.JsonNumber;
import jakarta.json.JsonObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;

/**
 * Loads and checks a signed enterprise license file and holds the facts parsed from it. read
 * decodes the Base64 file text, splits off the trailing signature, and verifies the remaining
 * bytes against an embedded RSA public key. It then reads those bytes as UTF-8 JSON and calls
 * parse, which fills in the ID, creation and expiry times, banner, warning days and expired state.
 * Until parse succeeds every getter returns the field defaults, which the shared Empty instance
 * keeps for good.
 */
public class EnterpriseLicense {

    public static EnterpriseLicense read(Path path) throws IOException, GeneralSecurityException, LicensingException {

        final LogMessageBuilder b = LogMessageBuilder.create(LevelInfo.FILE).operation("EnterpriseLicense.read");

        try (final LogMessageBuilder.ResultHelper h = b.open()) {
            b.add(path);
            try {
                ensure(path.toFile());
            } catch (final FileNotFoundException e) {
                throw b.process(e);
            }
            final String encoded = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);

            // Very basic decode of the license data
            final byte[] bytes = Base64.decode(encoded);

            // The decoded bytes must hold at least the fixed-size signature; this
            // IllegalArgumentException is not one of the caught types, so it propagates as is,
            // though the finally block still logs.
            if (bytes.length < keySize) {
                throw new IllegalArgumentException("Decoded file is too small to be a valid license");
            }

            // The signature is the last keySize bytes and the body is everything before it: 1,000
            // decoded bytes give a body of bytes 0 to 743 and a signature of bytes 744 to 999.
            final byte[] sig = Arrays.copyOfRange(bytes, bytes.length - keySize, bytes.length);
            final byte[] body = Arrays.copyOf(bytes, bytes.length - keySize);

            final RSAPublicKey pkey = readPublicKey();
            // The signing.algorithm system property can select another Signature algorithm;
            // without it SHA256withRSA is used.
            final String algorithm = System.getProperty("signing.algorithm", "SHA256withRSA");
            // Only a body whose signature checks out is parsed as JSON, so an altered body fails
            // here rather than in the JSON reader.
            if (!verify(algorithm, pkey, body, sig)) {
                throw new LicensingException("File not recognized as a valid license: " + path);
            }

            // Create a JsonObject for the decoded and validated JSON key/values
            final String json = new String(body, StandardCharsets.UTF_8);
            final JsonObject data = Json.createReader(new StringReader(json)).readObject();

            b.add("verify", "enterprise");

            final EnterpriseLicense el = new EnterpriseLicense(data);
            // Product, ID and date checks happen in parse, and a LicensingException thrown there
            // is caught below and passed through the builder like the checked failures.
            el.parse();
            h.succeeded();
            return el;

        } catch (final IOException e) {
            throw b.process(e);
        } catch (final LicensingException e) {
            throw b.process(e);
        } catch (final GeneralSecurityException e) {
            throw b.process(e);
        } finally {
            b.log();
        }

    }

    /**
     * Shared instance with no JSON behind it; parse does nothing for it, so it always reports that
     * no license exists and prints as None.
     */
    static final EnterpriseLicense Empty = new EnterpriseLicense();

    private EnterpriseLicense() {
        license = Optional.empty();
        remaining = Duration.ZERO;
        expired = false;
    }

    /**
     * Copies every parsed field, so the copy answers the same as the source without parsing again;
     * the JSON object itself is shared, not copied.
     */
    public EnterpriseLicense(final EnterpriseLicense el) {
        license = el.license.isPresent() ? Optional.ofNullable(el.license.get()) : Optional.empty();
        remaining = el.remaining;
        expired = el.expired;
        exists = el.exists;
        id = el.id;
        expiration = el.expiration;
        creation = el.creation;
        warningDays = el.warningDays;
        banner = el.banner;
    }

    public EnterpriseLicense(final JsonObject jsonLicense) {
        this.license = Optional.of(Objects.requireNonNull(jsonLicense));
    }

    /**
     * Succeeds at most once: after exists is set, later calls return at once. Checks stop at the
     * first missing or wrong field, leaving the fields set so far in place and exists false.
     */
    public void parse() throws LicensingException {
        if (!exists) {
            license.ifPresent(object -> {

                final String productName = object.getString("productName", "");
                if (productName.isEmpty()) {
                    throw new LicensingException("No product found in license");
                }
                // The product name must contain the expected display product name, in any case;
                // asPredicate uses find, so text before or after it is allowed.
                if (Pattern.compile(".*MissionView Display",Pattern.CASE_INSENSITIVE).asPredicate().negate().test(productName)) {
                    throw new LicensingException("Invalid product: " + productName);
                }

                final JsonNumber number = object.getJsonNumber("licenseID");
                if (number == null) {
                    throw new LicensingException("License ID missing");
                }
                // bigIntegerValueExact throws ArithmeticException when the number has a fractional
                // part, so an ID such as 12.5 is rejected.
                id = number.bigIntegerValueExact();

                creation = parse(object, "created");

                // A missing expiry or customer object falls back to an empty one, so a missing
                // expiry ends in the "No dateTime" error and a missing customer leaves the banner
                // empty.
                final JsonObject expiry = Optional.ofNullable(object.getJsonObject("expiry")).orElse(JsonObject.EMPTY_JSON_OBJECT);
                final JsonObject customer = Optional.ofNullable(object.getJsonObject("customer")).orElse(JsonObject.EMPTY_JSON_OBJECT);
                expiration = parse(expiry, "dateTime");

                banner = customer.getString("banner", "");

                // Remaining time is measured from now once, at parse time: an expiry 36 hours
                // ahead gives 36 hours, which toString shows as 1 days remaining, while a past
                // expiry gives a negative duration and marks the license expired.
                remaining = Duration.between(Instant.now(), expiration.toInstant());
                expired = remaining.isNegative();

                exists = true;

                try {
                    // getInt throws when warningDays is absent or not a number, and the empty
                    // catch then keeps the default of 30.
                    warningDays = Optional.ofNullable(expiry.getInt("warningDays")).orElse(30);
                } catch (final RuntimeException e) {
                }
            });
        }
    }

    /**
     * Reads a required timestamp in ISO instant form and expresses it in the system default zone;
     * an absent or empty field, or unparsable text, becomes a LicensingException carrying the
     * parser's message.
     */
    private ZonedDateTime parse(final JsonObject object, final String field) throws LicensingException {
        final String dt = object.getString(field, "");
        if (dt.isEmpty()) {
            throw new LicensingException("No " + field + " found in license");
        }
        try {
            return ZonedDateTime.parse(dt, DateTimeFormatter.ISO_INSTANT.withZone(ZoneId.systemDefault()));
        } catch (final RuntimeException e) {
            throw new LicensingException(e.getLocalizedMessage(), e);
        }
    }

    public BigInteger getLicenseId() {
        return id;
    }

    public Duration getRemaining() {
        return remaining;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean exists() {
        return exists;
    }

    public ZonedDateTime getExpiration() {
        return expiration;
    }

    public ZonedDateTime getCreation() {
        return creation;
    }

    public String getBanner() {
        return banner;
    }

    public int getWarningDays() {
        return warningDays;
    }

    /**
     * A license that exists shows either Expired or its remaining whole days, truncated by toDays.
     */
    @Override public String toString() {
        String s = "None";
        if (exists()) {
            final String days = isExpired() ? "Expired" : getRemaining().toDays() + " days remaining";
            s = "Enterprise (" + days + ")";
        }
        return s;
    }

    /**
     * The expiry is formatted with the function from LicensingManager.licenseTimeFormat; the other
     * lines print the parsed fields as they are.
     */
    public String toHtml() {
        return "<html>"
               + "License ID: " + getLicenseId()
               + "<br>Licensee: " + getBanner()
               + "<br>License Type: Enterprise License"
               + "<br>Expires: " + LicensingManager.licenseTimeFormat().apply(getExpiration());
    }


    /**
     * Empty only for the shared Empty instance and copies of it; the JSON constructor always makes
     * it present.
     */
    private final Optional<JsonObject> license;
    private Duration remaining = Duration.ZERO;
    private boolean expired = false;
    private boolean exists = false;
    private BigInteger id = BigInteger.ZERO;
    private ZonedDateTime expiration = ZonedDateTime.ofInstant(Instant.EPOCH, ZoneId.systemDefault());
    private ZonedDateTime creation = ZonedDateTime.ofInstant(Instant.EPOCH, ZoneId.systemDefault());
    private int warningDays = 30;
    private String banner = "";


    /**
     * Rejects a missing path, and a path that exists but is not a regular file such as a
     * directory, with distinct messages.
     */
    private static void ensure(final File file) throws FileNotFoundException {
        if (!file.exists()) {
            throw new FileNotFoundException("File not found: " + file);
        } else if (!file.isFile()) {
            throw new FileNotFoundException("Path is not a file: " + file);
        }
    }


    /**
     * Returns false for a signature that does not match; an unknown algorithm name or an unusable
     * key throws instead.
     */
    private static boolean verify(final String algorithm, final PublicKey publicKey, final byte[] content,
                                  final byte[] signatureBytes) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {

        final Signature verify = Signature.getInstance(algorithm);
        verify.initVerify(publicKey);
        verify.update(content);
        return verify.verify(signatureBytes);
    }

    /**
     * Builds the RSA key from the embedded PEM text: it removes the armor lines and the platform
     * line separator, Base64-decodes the rest and reads it as an X.509 public key specification.
     */
    private static RSAPublicKey readPublicKey() throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {

        final String publicKeyPEM = "-----BEGIN PUBLIC KEY-----\n"
                                    + "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA1cLFg2h/esdNhf56kYMg\n"
                                    + "qKKIzr/AGVXiO6KtcfmkVsuzmYIrLBFugho2UM0F0CF17aeoUxpm5phSSmkT2VJS\n"
                                    + "2QEqsn85W5qOA97guoLnETFy7xkZ0CPj7u2NXUAOLb8Rf+WquctcZD7PhIrlnoD+\n"
                                    + "TEVukbzuEz9fjHwmqSB0oiZ25QG6/Yv8lJdpjmkYP64mbPvDq/e/dGLwbipEogd1\n"
                                    + "ujjbLA9cNExWOkZ+opmryPjphTZsKsUgUArl9cWYVdqKXzpP2VbflYEgHPqogNSa\n"
                                    + "nF8KB/IOXzgjKxZdAP1Pwlagtn+5Wg3qDPFAfcakiCsDJyEonLAprdQt2doQR5D1\n"
                                    + "FwIDAQAB\n"
                                    + "-----END PUBLIC KEY-----\n";

        @SuppressWarnings("unused")
        final String publicKeyPEM2 = "-----BEGIN PUBLIC KEY-----\n"
                                     + "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxpzLxNi36u0tn7uqqv3R\n"
                                     + "TraiiCaL5AD1V4z8K9weYY6fqnd6z2R0CWfA/CKoBmVHWG7Msez3ugi5YEkvvQpr5\n"
                                     + "enG+c2fLQS6k6FmL2yVeeRyJ3ysFYqWs5BU26XWIsMQLCpyu2ZjetXkTdItROULX\n"
                                     + "KJb6P8Sg+1vdaOlQlA/v3o7ns8pFR5348XxEmAJLcl2FHlYNhyPlNIHr8PD0wwDj\n"
                                     + "SRctF/pH48sYxEfHP1+4I1XXF0i7B/rKRlutiBOr4YYG2bd0ANlyTdaeRE5FE/KZ\n"
                                     + "vHf4Y8G7EWT7JaugtAdwzuoQ9h3yHaDRZNjwkUe2TwX0+W0XBr6EuincrJGkfXFY\n"
                                     + "oQIDAQAB\n"
                                     + "-----END PUBLIC KEY-----\n";

        final String publicKeyPEMTrimmed = publicKeyPEM.replace("-----BEGIN PUBLIC KEY-----", "")
                                                       .replaceAll(System.lineSeparator(), "")
                                                       .replace("-----END PUBLIC KEY-----", "");

        final byte[] encoded = Base64.decode(publicKeyPEMTrimmed);

        final KeyFactory keyFactory = KeyFactory.getInstance("RSA");

        final X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encoded);
        return (RSAPublicKey) keyFactory.generatePublic(keySpec);
    }

    // Length in bytes of the signature appended to the license data
    private static final int keySize = 256;

}
