/*
 * Holds the encoder state: the message checked against ISO-8859-1, the read position, the
 * codewords written so far, the chosen SymbolInfo and a shape hint. newEncoding starts at -1.
 * updateSymbolInfo looks up a symbol only when the current one cannot hold the codeword count.
 */
package encoding;

import java.nio.charset.Charset;

public final class EncoderContext {

  public final String msg;
  public SymbolShapeHint shapeHint;
  public int pos;

  public final StringBuilder codewords;
  public SymbolInfo symbolInfo;
  public int newEncoding;

  public EncoderContext(String message) {
    byte[] bytes = message.getBytes(Charset.forName("ISO-8859-1"));
    StringBuilder builder = new StringBuilder(bytes.length);
    int i = 0;
    int length = bytes.length;
    // The loop pairs byte i with message.charAt(i), which holds because ISO-8859-1 uses one byte
    // per char.
    while(i < length) {
      char c = (char)(bytes[i] & 255);
      // an unmappable character comes back as '?'
      if(c != 63 || message.charAt(i) == 63) {
        builder.append(c);
        ++i;
        continue;
      }

      throw new IllegalArgumentException("Message contains characters outside ISO-8859-1 encoding.");
    }

   this. msg = builder.toString();
    this.shapeHint = SymbolShapeHint.FORCE_NONE;
    this.codewords = new StringBuilder(message.length());
    this.newEncoding = -1;
  }

  public final char currentChar() {
    return this.msg.charAt(this.pos);
  }

  public int skipAtEnd;
  public final boolean hasMoreChars() {
    // The last skipAtEnd characters are left out of the characters still to read.
    return this.pos < this.msg.length() - this.skipAtEnd;
  }

  public final void updateSymbolInfo(int codewordCount) {
    SymbolInfo current = this.symbolInfo;
    // For example, with a capacity of 8 a count of 10 triggers a new lookup, while a count of 8
    // keeps the current symbol.
    if(current == null || codewordCount > current.dataCapacity) {
      this.symbolInfo = SymbolInfo.lookup(codewordCount, this.shapeHint);
    }
  }

  public final void writeChar(char c) {
    this.codewords.append(c);
  }
}
