/*
 * A SymbolInfo subclass that reports 10 blocks and a codeword count that depends on the index
 * passed in.
 */
package encoding;

public final class RectangularSymbolInfo extends SymbolInfo {

  @Override
  public final int getCodewordCount(int evenCount) {
    // Indices up to 8 give 156 and higher ones give 155, so 8 gives 156 and 9 gives 155.
    return evenCount <= 8 ? 156 : 155;
  }

  @Override
  public final int getBlockCount() {
    return 10;
  }

  public RectangularSymbolInfo(boolean rectangular, int dataCapacity, int errorCodewords, int rowCount, int columnCount, int dataRegions, int rsBlockData, int rsBlockError) {
    super(rectangular, dataCapacity, errorCodewords, rowCount, columnCount, dataRegions, rsBlockData, rsBlockError);
  }
}
