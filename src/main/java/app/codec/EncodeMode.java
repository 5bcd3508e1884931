/*
 * Names four encoding choices: automatic, or a forced text, byte or numeric mode.
 */
package app.codec;

public enum EncodeMode {
    AUTO, TEXT, BYTE, NUMERIC
}
