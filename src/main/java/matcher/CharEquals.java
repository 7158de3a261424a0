/*
 * Tests a char for equality with one fixed character. Its text form is CharMatcher.is with that
 * character written as a backslash, a u and four uppercase hex digits.
 */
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
      char[] escape = new char[6];
      escape[0] = '\\';
      escape[1] = 'u';
      escape[2] = '\0';
      escape[3] = '\0';
      escape[4] = '\0';
      escape[5] = '\0';
      char ch = character;
      // Each of the four passes takes the low nibble and fills the array from the end. For
      // example, 'A' (0x41) yields the digits 0041.
      for (int i = 0; i < 4; i++) {
          escape[5 - i] = "0123456789ABCDEF".charAt(ch & 0xf);
          ch = (char) (ch >> 4);
      }
      description.append(String.copyValueOf(escape));
      return description.append("')").toString();
    }
}
