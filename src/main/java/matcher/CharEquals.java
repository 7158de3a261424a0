package matcher;

public final class CharEquals extends CharPredicate {
    public final char character;

    public CharEquals(char character) {
      this.character = character;
    }

    @Override
    public boolean matchesChar(char c) {
      return c == character;
    }

    @Override
    public String toString() {
      StringBuilder description = new StringBuilder("CharMatcher.is('");
      char[] ac = new char[6];
      ac[0] = '\\';
      ac[1] = 'u';
      ac[2] = '\0';
      ac[3] = '\0';
      ac[4] = '\0';
      ac[5] = '\0';
      char ch = character;
      // Fills the last four slots with hex digits, lowest digit last. For example, 'A' (0x41)
      // yields 0041 after the backslash and u prefix.
      for (int i = 0; i < 4; i++) {
          ac[5 - i] = "0123456789ABCDEF".charAt(ch & 0xf);
          ch = (char) (ch >> 4);
      }
      description.append(String.copyValueOf(ac));
      return description.append("')").toString();
    }
}
