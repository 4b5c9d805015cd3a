/*
 * An IOException subtype that carries a caller-supplied message.
 */
package net.cylalix.app.utils.decoder;

import java.io.IOException;

public class CEFormatException extends IOException {
    public CEFormatException(String s) {
        super(s);
    }
}
