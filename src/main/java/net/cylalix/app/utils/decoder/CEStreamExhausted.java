/*
 * An IOException subtype with no message, distinguishable only by its type.
 */
package net.cylalix.app.utils.decoder;

import java.io.IOException;

public class CEStreamExhausted extends IOException { };
