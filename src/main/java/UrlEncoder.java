import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
  The UrlEncoder provides a static method for converting a String
  of characters into a url encoded value.  Letters, digits and
  the characters - _ . * / are kept as-is, a space becomes '+',
  and every other character is written as %XX escapes of its
  bytes as produced by DataOutputStream.writeUTF().
*/
public final class UrlEncoder
{
	  /**
	    Determines which characters get encoded and which do not.
	  **/
	  private static boolean[] unreservedChars = new boolean[256];

	  // Initialize the table
	  static
	  {
		  // 0 to 9, A to Z and a to z are allowed
		  // as-is
		  for (int i = 0; i < 256 ; i++)
		  {
			  // Only ASCII letters and digits start as unreserved; every other entry of the
			  // 256-slot table starts false.
			  unreservedChars[i] = ((i>=0x30 && i<=0x39) || // [0..9]
						(i>=0x41 && i<=0x5A) || // [A..Z]
						(i>=0x61 && i<=0x7A));  // [a..z]
		  }
		  // Replace single character allowed types :
		  unreservedChars[' '] = true; // Replaced by '+'
		  // These few punctuation characters pass through unescaped; '/' is kept so path
		  // separators in the URL survive.
		  unreservedChars['-'] = true;
		  unreservedChars['_'] = true;
		  unreservedChars['.'] = true;
		  unreservedChars['*'] = true;
		  unreservedChars['/'] = true;
	  }

	  /**
	    Helper method to convert a given char between 0 and 15,
	    inclusive, to an upper-case hexidecimal -
	    '0' to '9' followed by 'A' to 'F'.

	    @param zeroToFif
	           The int value for which the hexidecimal character
		   value will be returned.
	  **/
	  private static char toHexDigit(int zeroToFif,int base)
	  {
		  // Return an upper case hexidecimal value
		  if ((zeroToFif < 0x10) && (zeroToFif >= 0) )
		  {
			  // Maps 0-9 to '0'-'9' and 10-15 to 'A'-'F', so 11 gives 'B'.
			  return ((zeroToFif < 10) ?
					  // Set 0-9
 (char)(zeroToFif + '0') :
				  // Set A-F
 (char)(zeroToFif + 'A' - 10));
		  }
		  // Return '0' for anything else
		  return '0';
	  }

	  /**
	    The static entry point to this class.

	    @param stringToEncode
	           The string of characters to turn into a url encoded
		   string.
	    @return
	           The url encoded string.
	  */
	  public static String encode(String stringToEncode)
	  {
		  // Constants
		  final int radix = 16;

		  // Local variables
		  char charValue;
		  // Holds a run of characters that need escaping; it is emptied again after each escaped
		  // character or pair.
		  StringBuffer temp = new StringBuffer();
		  StringBuffer returnValue
		    = new StringBuffer(stringToEncode.length());
		  boolean lastByteWasValid = false;
		  String specialCharacters = null;
		  ByteArrayOutputStream byteOutputStream;
		  DataOutputStream outputStream;
		  byte[] utf8Bytes;

		  // Iterate through each character until done
		  for (int index=0;index<stringToEncode.length();index++)
		  {
			  //
			  // Try encoding the value as-is
			  //
			  if (((charValue = stringToEncode.charAt(index))<256) &&
			      unreservedChars[charValue])
			  {
				  // A space converts to '+'
				  if (charValue == ' ')
				  {
					  // The space becomes '+' only after it passes the table check, so a literal
					  // '+' in the input is still escaped.
					  charValue = '+';
				  }

				  returnValue.append(charValue);
				  lastByteWasValid = true;
			  }
			  //
			  // Use utf-8 for single and double extended characters
			  //
			  else
			  {
				  // If the escaping throws, the character is dropped from the output and encoding
				  // continues with the next one.
				  try
				  {
					  if (lastByteWasValid)
					  {
						  temp = new StringBuffer();
						  lastByteWasValid=false;
					  }

					  temp.append(charValue);

					  // If this is the first half of a surrogate pair,
					  // tack on the second part -
					  if ( (charValue >= 0xd800) &&
					       (charValue <= 0xdbff) &&
					       ((index + 1)<stringToEncode.length()) &&
					       ((charValue=stringToEncode.charAt(index+1)) >= 0xdc00) &&
					       (charValue<=0xdfff) )
					  {
						  // A high surrogate followed by a low surrogate is encoded as one pair,
						  // and the loop index skips the low half.
						  temp.append(charValue);
						  index++;
					  }

					  // Convert the collected characters to utf-8 bytes
					  specialCharacters = temp.toString();
					  byteOutputStream = new ByteArrayOutputStream();
					  outputStream = new DataOutputStream(byteOutputStream);
					  // "writeUTF()" writes a two-byte length
					  // before the utf-8 bytes
					  try
					  {
						  outputStream.writeUTF(specialCharacters);
						  outputStream.flush();
					  }
					  catch(Exception e)
					  {
						  // Did not write - try to move on
						  e.printStackTrace();
					  }

					  //
					  // Get the byte representation of the value,
					  // skipping the length prefix :
					  //
					  utf8Bytes = byteOutputStream.toByteArray();
					  // writeUTF puts a two-byte length before the bytes, so those two bytes are
					  // dropped; for "é" the stream holds 00 02 C3 A9 and the output is %C3%A9.
					  byte[] bytes = new byte[utf8Bytes.length-2];
					  for(int j=0; j<bytes.length; j++) {
					  	bytes[j] = utf8Bytes[j+2];
					  }
					  // Per byte ...
					  for (int i=0;i<bytes.length;i++)
					  {
						  returnValue.append('%');
						  // The mask after the shift strips sign extension from negative bytes, so
						  // (byte)0xC3 gives the digit 'C', not a negative value.
						  returnValue.append(toHexDigit((bytes[i]>>4)&0x0f,radix));
						  returnValue.append(toHexDigit(bytes[i]&0x0f,radix));
					  }
					  temp = new StringBuffer();
					  // Close the streams used to translate to utf8
					  try
					  {
						  outputStream.close();
						  byteOutputStream.close();
					  }
					  catch(Exception e)
					  {
						  // Close failed - not a problem
						  e.printStackTrace();
					  }
				  }
				  catch (Exception e)
				  {
					  // Skip this character
					  temp = new StringBuffer();
				  }
			  }
		  }
		  return returnValue.toString();
	  }
}
