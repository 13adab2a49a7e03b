/*
 * Static helpers that turn raw values into display strings: a grouping key from a name's first
 * character, localized publish and update labels built from integer dates, the folder part of a
 * slash-separated path, clock-style durations, filtered lyric text, and an escape for semicolons
 * and commas. The helpers keep no state of their own. The date methods read Locale.LOCALE_ID and
 * the Locale text arrays on every call, so their output follows whatever locale is set at that
 * moment.
 */
package dalmelio.MusicShare.Utility;

public class StringUtility {


    /**
     * Returns a one-character grouping key for str. str must be non-empty, since charAt(0) is read
     * without a check. Lowercase and uppercase letters give the same key, for example 'q' gives
     * "Q" and 'Q' gives "Q".
     */
    public static String GetInitialString(String str) {

        // Indexed by the initial index computed in the syllable branch below. The else branch also
        // returns a character unchanged when it matches an entry here.
        char cho[] = {0x3131, 0x3132, 0x3134, 0x3137, 0x3138, 0x3139, 0x3141, 0x3142, 0x3143, 0x3145, 0x3146, 0x3147, 0x3148, 0x3149, 0x314A, 0x314B, 0x314C, 0x314D, 0x314E};
        String English[] = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

        char a = str.charAt(0);

        // Unicode lays out precomposed Hangul syllables in blocks of 588 per initial consonant.
        // Dividing the offset from 0xAC00 by 588 therefore yields 0 to 18, one index per entry of
        // cho. For example, 0xAC00 gives offset 0, so cho[0] is returned.
        if (a >= 0xAC00 && a <= 0xD7A3) {
            // korean

            int temp = (a - 0xAC00);

            int cho_index = temp / 588;
            return cho[cho_index] + "";

        } else {
            int i;

            for (i = 0; i < cho.length; i++) {
                if (a == cho[i]) {
                    return cho[i] + "";
                }
            } if (a >= '0' && a <= '9') {

                // Every digit shares the single key "#". The computed i is not used.
                i = a - '0';
                return "#";

            } else if ((a >= 'A' && a <= 'Z') || (a >= 'a' && a <= 'z')) {
                // Lowercase letters sort after 'Z' in ASCII, so any letter above 'Z' is offset
                // from 'a' instead of 'A'.
                if (a > 'Z')
                    i = a - 'a';
                else
                    i = a - 'A';

                return English[i];

            } else {

                // Punctuation, symbols and any other script fall into one shared bucket.
                return "ETC";

            }

        }

    }


    /**
     * Picks a layout from how many digits publishDate has, read as yyyyMMdd, yyyyMM or yyyy. Each
     * branch needs the value's leading digit to be 1 or 2. The eight-digit test must come first,
     * because a six-digit value divided by 10000000 is 0 and would be skipped.
     */
    public static String GetPublishDateString(int publishDate) {

        String dateStr = String.valueOf(publishDate);
        String viewDateStr;

        // For example, 12345678 / 10000000 = 1 passes this test. That value splits into year
        // "1234", month "56" and day "78". Integer.valueOf then drops any leading zero from the
        // month and day.
        if ((publishDate / 10000000 < 3) && (publishDate / 10000000 != 0)) {

            String year = dateStr.substring(0, 4);
            String month = dateStr.substring(4, 6);
            String day = dateStr.substring(6, 8);

            switch (Locale.LOCALE_ID) {

                case 1:
                    viewDateStr = Locale.TEXT_PUBLISH[Locale.LOCALE_ID] + " on " + year + "." + Integer.valueOf(month) + "." + Integer.valueOf(day);
                    break;

                default:
                    viewDateStr = year + Locale.TEXT_YEAR[Locale.LOCALE_ID] + " " + Integer.valueOf(month) + Locale.TEXT_MONTH[Locale.LOCALE_ID] + " " + Integer.valueOf(day) + Locale.TEXT_DAY[Locale.LOCALE_ID] + " " + Locale.TEXT_PUBLISH[Locale.LOCALE_ID];
                    break;
            }

        } else if ((publishDate / 100000 < 3) && (publishDate / 100000 != 0)) {

            // This branch takes six-digit values such as 123456, since 123456 / 100000 = 1. Values
            // of eight or more digits that start at 3 or higher fall through every digit test to
            // the raw-number branch.
            String year = dateStr.substring(0, 4);
            String month = dateStr.substring(4, 6);

            switch (Locale.LOCALE_ID) {

                case 1:
                    viewDateStr = Locale.TEXT_PUBLISH[Locale.LOCALE_ID] + " in " + year + "." + Integer.valueOf(month);
                    break;

                default:
                    viewDateStr = year + Locale.TEXT_YEAR[Locale.LOCALE_ID] + " " + Integer.valueOf(month) + Locale.TEXT_MONTH[Locale.LOCALE_ID] + " " + Locale.TEXT_PUBLISH[Locale.LOCALE_ID];
                    break;

            }

        } else if ((publishDate / 1000 < 3) && (publishDate / 1000 != 0)) {

            String year = dateStr.substring(0, 4);

            switch (Locale.LOCALE_ID) {

                case 1:
                    viewDateStr = Locale.TEXT_PUBLISH[Locale.LOCALE_ID] + " in " + year;
                    break;

                default:
                    viewDateStr = year + Locale.TEXT_YEAR[Locale.LOCALE_ID] + " " + Locale.TEXT_PUBLISH[Locale.LOCALE_ID];
                    break;

            }

        } else if (publishDate > 0) {

            // Any positive value that fits no digit pattern is printed as it is, next to the
            // publish label.
            switch (Locale.LOCALE_ID) {

                case 1:
                    viewDateStr = Locale.TEXT_PUBLISH[Locale.LOCALE_ID] + " in " + publishDate;
                    break;

                default:
                    viewDateStr = publishDate + " " + Locale.TEXT_PUBLISH[Locale.LOCALE_ID];
                    break;

            }

        } else {

            // Zero and negative values show the locale's text for an empty publish date.
            viewDateStr = Locale.TEXT_EMPTY_PUBLISH_DATE[Locale.LOCALE_ID];

        }

        return viewDateStr;

    }


    /**
     * Uses the same digit-length layout as GetPublishDateString, but with the update label.
     */
    public static String GetUpdatedDateString(int updatedDate) {

        String dateStr = String.valueOf(updatedDate);
        String viewDateStr;

        if ((updatedDate / 10000000 < 3) && (updatedDate / 10000000 != 0)) {

            String year = dateStr.substring(0, 4);
            String month = dateStr.substring(4, 6);
            String day = dateStr.substring(6, 8);

            switch (Locale.LOCALE_ID) {

                case 1:
                    viewDateStr = Locale.TEXT_UPDATE[Locale.LOCALE_ID] + " on " + year + "." + Integer.valueOf(month) + "." + Integer.valueOf(day);
                    break;

                default:
                    viewDateStr = year + Locale.TEXT_YEAR[Locale.LOCALE_ID] + " " + Integer.valueOf(month) + Locale.TEXT_MONTH[Locale.LOCALE_ID] + " " + Integer.valueOf(day) + Locale.TEXT_DAY[Locale.LOCALE_ID] + " " + Locale.TEXT_UPDATE[Locale.LOCALE_ID];
                    break;
            }

        } else if ((updatedDate / 100000 < 3) && (updatedDate / 100000 != 0)) {

            String year = dateStr.substring(0, 4);
            String month = dateStr.substring(4, 6);

            switch (Locale.LOCALE_ID) {

                case 1:
                    viewDateStr = Locale.TEXT_UPDATE[Locale.LOCALE_ID] + " in " + year + "." + Integer.valueOf(month);
                    break;

                default:
                    viewDateStr = year + Locale.TEXT_YEAR[Locale.LOCALE_ID] + " " + Integer.valueOf(month) + Locale.TEXT_MONTH[Locale.LOCALE_ID] + " " + Locale.TEXT_UPDATE[Locale.LOCALE_ID];
                    break;

            }

        } else if ((updatedDate / 1000 < 3) && (updatedDate / 1000 != 0)) {

            String year = dateStr.substring(0, 4);

            switch (Locale.LOCALE_ID) {

                case 1:
                    viewDateStr = Locale.TEXT_UPDATE[Locale.LOCALE_ID] + " in " + year;
                    break;

                default:
                    viewDateStr = year + Locale.TEXT_YEAR[Locale.LOCALE_ID] + " " + Locale.TEXT_UPDATE[Locale.LOCALE_ID];
                    break;

            }

        } else if (updatedDate > 0) {

            switch (Locale.LOCALE_ID) {

                case 1:
                    viewDateStr = Locale.TEXT_UPDATE[Locale.LOCALE_ID] + " in " + updatedDate;
                    break;

                default:
                    viewDateStr = updatedDate + " " + Locale.TEXT_UPDATE[Locale.LOCALE_ID];
                    break;

            }

        } else {

            // Unlike the publish variant, a non-positive value gives this fixed English text in
            // every locale.
            viewDateStr = "Unknown";

        }

        return viewDateStr;

    }


    /**
     * Returns a null or empty path as null.
     */
    public static String GetFolderPath(String filePath) {

        if (filePath == null || filePath.length() == 0) {

            return null;

        }

        // Scans backward, so the last '/' wins and is kept in the result. For example, "a/b/c.mp3"
        // gives "a/b/". A path with no '/' returns null.
        for (int i=filePath.length()-1; i>-1; i--) {

            if (filePath.charAt(i) == '/') {

                return filePath.substring(0, i+1);

            }

        }

        return null;

    }


    /**
     * Formats a duration in milliseconds. Zero or negative input shows "00:00".
     */
    public static String GetTimeString(int millisec) {

        String totalStr = "";

        if (millisec <= 0) {

            totalStr = "00:00";

        } else {

            // For example, 3725000 ms gives sec 5, min 2 and hour 1, producing "1:02:05". 65000 ms
            // has no hour, so it gives "01:05".
            int sec = (millisec/1000)%60;
            int min = ((millisec/1000)/60)%60;
            int hour = ((millisec/1000)/3600);

            // Durations over 100 hours are replaced by a placeholder.
            if (hour > 100) {

                totalStr = "??:??";

            } else {

                // The hour part is left unpadded and appears only when nonzero. Minutes and
                // seconds are always two digits.
                if (hour > 0) {
                    totalStr += hour + ":";
                }
                if (min < 10) {
                    totalStr += "0";
                }
                totalStr += min + ":";
                if (sec < 10) {
                    totalStr += "0";
                }
                totalStr += sec;

            }

        }

        return totalStr;

    }


    /**
     * Keeps Hangul syllables, digits, the colon, ASCII letters, newline, tab and space. Every
     * other character is logged and dropped. srcLyric must be non-null.
     */
    public static String GetFilteredLyric(String srcLyric) {

        int index = 0;
        char chars[] = new char[srcLyric.length()];

        for (int i=0; i<srcLyric.length(); i++) {

            char eachChar = srcLyric.charAt(i);

            if (eachChar >= 0xAC00 && eachChar <= 0xD7A3) {

               chars[index++] = eachChar;

            } else if (eachChar >= '0' && eachChar <= ':') {

                // The range '0' to ':' covers the ten digits and the colon, because ':' directly
                // follows '9' in ASCII.
                chars[index++] = eachChar;

            } else if ((eachChar >= 'A' && eachChar <= 'Z') || (eachChar >= 'a' && eachChar <= 'z')) {

                chars[index++] = eachChar;

            } else if (eachChar == '\n' || eachChar == '\t' || (eachChar == ' ')) {

                chars[index++] = eachChar;

            } else {

                DBG.Log("Invalid character: " + eachChar);

            }

        }

        // The buffer is sized to the input, so the result is trimmed to the kept count. For
        // example, "a!b" keeps 2 characters and returns "ab".
        return (new String(chars)).substring(0, index);

    }


    public static String EncodeUDPString(String udpString) {

        if (udpString != null) {

            // replaceAll takes a regex, but ";" and "," have no metacharacters, so they are matched
            // literally. A null input is returned as null.
            return udpString.replaceAll(";", "%3B").replaceAll(",", "%2C");

        }

        return udpString;

    }

    /**
     * Undoes EncodeUDPString by turning "%3B" back into ";" and "%2C" back into ",". For example,
     * "a%3Bb%2Cc" gives "a;b,c". A null input is returned as null.
     */
    public static String DecodeUDPString(String encodedUDPString) {

        if (encodedUDPString != null) {

            return encodedUDPString.replaceAll("%3B", ";").replaceAll("%2C", ",");

        }

        return encodedUDPString;

    }


}
