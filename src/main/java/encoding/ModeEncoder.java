package encoding;

import encoders.TripletEncoder;

public final class ModeEncoder extends TripletEncoder {

  public final int mode;

  public ModeEncoder(int mode) {
    super(24);
    this.mode = mode;
  }

  @Override
  public final void encode(EncoderContext context) {
    switch(this.mode) {
      case 1: {
        StringBuilder intermediate = new StringBuilder();
        while(context.hasMoreChars()) {
          char c = context.currentChar();
          context.pos++;
          encodeChar(c, intermediate);
          int length = intermediate.length();
          if(length % 3 == 0) {
            TripletEncoder.writeNextTriplet(context, intermediate);
            int newMode = com.google.android.material.timepicker.a_2.O(context.msg, context.pos, getGroupSize());
            if(newMode != getGroupSize()) {
              context.newEncoding = newMode;
              break;
            }
            else {
              continue;
            }
          }
          else {
            continue;
          }
        }
        this.endEncoding(context, intermediate);
        return;
      }
      default: {
        super.encode(context);
      }
    }
  }

  @Override
  public final int encodeChar(char c, StringBuilder intermediate) {
    switch(this.mode) {
      case 0: {
        if(c == 32) {
          intermediate.append('\u0003');
          return 1;
        }
        else if(c >= 48 && c <= 57) {
          intermediate.append(((char)(c - 44)));
          return 1;
        }
        else if(c >= 97 && c <= 122) {
          intermediate.append(((char)(c - 83)));
          return 1;
        }
        else if(c >= 0 && c <= 31) {
          intermediate.append('\u0000');
          intermediate.append(((char)c));
          return 2;
        }
        else if(c >= 33 && c <= 47) {
          intermediate.append('\u0001');
          intermediate.append(((char)(c - 33)));
          return 2;
        }
        else if(c >= 58 && c <= 64) {
          intermediate.append('\u0001');
          intermediate.append(((char)(c - 58 + 15)));
          return 2;
        }
        else if(c >= 91 && c <= 95) {
          intermediate.append('\u0001');
          intermediate.append(((char)(c - 91 + 22)));
          return 2;
        }
        else if(c == 96) {
          intermediate.append('\u0002');
          intermediate.append('\u0000');
          return 2;
        }
        else if(c >= 65 && c <= 90) {
          intermediate.append('\u0002');
          intermediate.append(((char)(c - 65 + 1)));
          return 2;
        }
        else if(c >= 123 && c <= 127) {
          intermediate.append('\u0002');
          intermediate.append(((char)(c - 123 + 27)));
          return 2;
        }
        else if(c >= 128) {
          intermediate.append("\u0001\u001e");
          return this.encodeChar(((char)(c - 128)), intermediate) + 2;
        }
        else {
          com.google.android.material.timepicker.a_2.K(((char)c));
          throw null;
        }
      }
      default: {
        if(c == 13) {
          intermediate.append('\u0000');
        }
        else if(c == 42) {
          intermediate.append('\u0001');
        }
        else if(c == 62) {
          intermediate.append('\u0002');
        }
        else if(c == 32) {
          intermediate.append('\u0003');
        }
        else if(c >= 48 && c <= 57) {
          intermediate.append(((char)(c - 44)));
        }
        else if(c >= 65 && c <= 90) {
          intermediate.append(((char)(c - 51)));
        }
        else {
          com.google.android.material.timepicker.a_2.K(((char)c));
          throw null;
        }

        return 1;
      }
    }
  }

  @Override
  public final int getGroupSize() {
    switch(this.mode) {
      case 0: {
        return 2;
      }
      default: {
        return 3;
      }
    }
  }

  @Override
  public final void endEncoding(EncoderContext context, StringBuilder intermediate) {
    switch(this.mode) {
      case 1: {
        StringBuilder codewords = context.codewords;
        context.updateSymbolInfo(codewords.length());
        int dataCapacity = context.symbolInfo.dataCapacity - codewords.length();
        int length = intermediate.length();
        if(length == 2) {
          context.writeChar(((char)254));
          context.pos -= 2;
        }
        else if(length != 1) {
          return;
        }
        else {
          --context.pos;
          if(dataCapacity > 1) {
            context.writeChar(((char)254));
          }
        }

        context.newEncoding = 0;
        break;
      }
      default: {
        super.endEncoding(context, intermediate);
      }
    }
  }
}
