/*
 * Static helpers that convert between text and URL or byte forms. decodeUrl undoes form-style
 * percent encoding as UTF-8, and decodeBuffer turns UTF-8 bytes into a String. encodeUrl
 * percent-escapes text but leaves a fixed set of characters as they are.
 */
package codec;

import app.error.ParseException;

import escape.Escaper;
import escape.PercentEscaper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

public abstract class UrlCodec {
    /**
     * One shared decoder that throws on malformed bytes instead of substituting characters; a
     * CharsetDecoder holds state while decoding, which is why decodeBuffer is synchronized.
     */
    private static final CharsetDecoder UTF8_DECODER = Charset.forName("UTF-8")
            .newDecoder()
            .onMalformedInput(CodingErrorAction.REPORT);

    private static final Escaper URL_ESCAPER = new PercentEscaper("-_.!~*'()@:$&,;=[]/", false);

    public static String decodeUrl(final String url) {
        try {
            // URLDecoder also turns each '+' into a space, so a literal plus must arrive as %2B.
            return URLDecoder.decode(url, "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            throw new ParseException(e);
        }
    }

    public static synchronized String decodeBuffer(final ByteBuffer buffer) throws CharacterCodingException {
        // Reads the buffer from its position up to its limit and leaves it consumed.
        return UTF8_DECODER.decode(buffer)
                .toString();
    }

    public static String encodeUrl(final String url) {
        return URL_ESCAPER.escape(url);
    }
}
