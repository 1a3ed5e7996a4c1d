package it.upbit.onepassword;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Functions for generating passwords and checking their strength
 */
public class PasswordVerify {
    
    /**
     * Lowercase only, so generate never emits uppercase letters.
     */
    private static final String ALPHA_CHARACTERS     = "abcdefghijklmnopqrstuvwxyz";
    private static final String NUMBERS              = "0123456789";
    /**
     * Alphabet for generate and for the middle-position bonus; the symbol regex in strength uses
     * its own, different set.
     */
    private static final String SYMBOLS              = "$%&*@#!_:~";
    
    /**
     * Static utility class; instances cannot be created.
     */
    protected PasswordVerify() {
        throw new UnsupportedOperationException();
    }
    
    /**
     * genero una password casuale
     * 
     * @param scale lunghezza della password da generare
     * @return char[] contenente la password casuale
     */
    public static char[] generate(int scale) {
        // caratteri ammessi nella password
        String validCharaters = ALPHA_CHARACTERS+NUMBERS+SYMBOLS;
        // inizializzo il generatore di numeri casuali
        SecureRandom generator = new SecureRandom();
        // creo la mia password vuota
        char[] password = new char[scale];
        // la riempio di caratteri casuali
        for(int i=0; i<scale; i++) {
            // 26 letters + 10 digits + 10 symbols = 46 choices, each equally likely at every
            // position. A scale of 0 gives an empty array; a negative scale throws
            // NegativeArraySizeException.
            password[i] = validCharaters.charAt(generator.nextInt(validCharaters.length()));
        }
        // restituisco la password generata
        return password;
    }

    /**
     * Scores the strength of a password
     * 
     * @param password Password string to score
     * @return Integer from 0 (very weak) to 100 (strong)
     */
    public static int strength(String password) {
        // Worked example "ab12": 16 for length, +4 for characters that are not lowercase, +8 for
        // digits, +2 for '1' in the middle, -2 for "ab", -2 for "12", giving 26. An empty string
        // scores 0; null throws.
        int strength = 0;

        // Award every password: +4 points for each character in password
        strength += (password.length() * 4);

        // Award every password containing upper case letters: +2 for each character that is not upper case
        int upperCase = matches(password, "[A-Z]");
        if (upperCase > 0)
            strength += ((password.length() - upperCase) * 2);

        // Award every password containing lower case letters: +2 for each character that is not lower case
        int lowerCase = matches(password, "[a-z]");
        if (lowerCase > 0)
            strength += ((password.length() - lowerCase) * 2);

        // Award every password: +4 for each number in password
        int numbers = matches(password, "[0-9]");
        if (numbers > 0)
            strength += (numbers * 4);

        // Subtract from every all-number password: subtract the length of the password
        if (numbers == password.length())
            strength -= numbers;

        // Award every password: +6 for each symbol in password
        int specialCharacters = matches(password, "[:,!,@,#,$,%,^,&,*,?,_,~]");
        // Each comma inside the brackets above is a literal class member, so ',' counts as a
        // symbol here.
        if (specialCharacters > 0)
            strength += (specialCharacters * 6);

        // Subtract from every all-letter password: subtract the length of the password
        int letters = matches(password, "[a-z|A-Z]");
        // Inside the brackets, '|' is literal too, so a '|' in the password counts as a letter
        // here.
        if (letters == password.length())
            strength -= letters;


        // Award every password: +2 for each number or symbol in the middle of the password
        int middles = 0;
        // indexOf returns the first occurrence. Each distinct digit or symbol therefore counts at
        // most once, and only if it first appears neither at index 0 nor at the last index.
        for (int j=0; j< NUMBERS.length(); j++) {
            if (password.indexOf(NUMBERS.charAt(j)) > 0  &&
                password.indexOf(NUMBERS.charAt(j)) < (password.length()-1)) {
                middles++;
            }
        }

        for (int j=0; j<SYMBOLS.length(); j++) {
            if (password.indexOf(SYMBOLS.charAt(j)) > 0  &&
                    password.indexOf(SYMBOLS.charAt(j)) < (password.length()-1)) {
                middles++;
            }
        }
        
        strength += (middles * 2);

        // Subtract from every password for each repeated character (case-insensitive)
        List<Character> done = new ArrayList<Character>();

        // A character seen n times, ignoring case, subtracts n*(n-1) once; "aaa" loses 6. The done
        // list stops later occurrences from charging it again.
        for (int i=0; i<password.length(); i++) {
            int matches = 0;
            for (int j = 0; j < password.length(); j++) {
                if (password.toLowerCase().charAt(i) == password.toLowerCase().charAt(j)) {
                    if (!done.contains(password.toLowerCase().charAt(i))) {
                        matches++;
                    }
                }
            }

            if (matches > 1) {
                strength -= (matches * (matches-1));
                done.add(password.toLowerCase().charAt(i));
            }
        }

        // Subtract from every password for each two consecutive letters or numbers
        
        // -2 for each two consecutive upper case letters
        int consequtiveUpperCaseLetters = matches(password, "[A-Z]{2}");
        // find() counts non-overlapping pairs: "ABCD" gives 2 and "ABC" gives 1.
        strength -= (consequtiveUpperCaseLetters * 2);
        
        // -2 for each two consecutive lower case letters
        int consequtiveLowerCaseLetters = matches(password, "[a-z]{2}");
        strength -= (consequtiveLowerCaseLetters * 2);
        
        // -2 for each two consecutive numbers
        int consequtiveNumbers = matches(password, "[0-9]{2}");
        strength -= (consequtiveNumbers * 2);

        // Subtract from every password for each three letter consecutive alphabetic sequence
        for (int i=0; i<password.length(); i++) {

            int index = ALPHA_CHARACTERS.indexOf(String.valueOf(password.charAt(i)).toLowerCase());
            if ((index != -1)) {
                // Letters up to 'w' start a checked run; for example, 'a' checks "abc" and "cba".
                // The penalty applies per character position, so "abcabc" loses 6 through its two
                // 'a'.
                if (index < (ALPHA_CHARACTERS.length() - 3)) {
                    String forwardSequence = ALPHA_CHARACTERS.substring(index,index+3);
                    String reverseSequence = new StringBuffer(forwardSequence).reverse().toString();
                    if ((password.indexOf(forwardSequence) != -1) || (password.indexOf(reverseSequence) != -1)) {
                        strength  -= 3;
                    }
                }
            }
        }

        // Subtract from every password for each three number consecutive numeric sequence
        for (int i=0; i<password.length(); i++) {

            int index = NUMBERS.indexOf(String.valueOf(password.charAt(i)).toLowerCase());
            if ((index != -1)) {
                // Digits 0 to 6 start a checked run; for example, '1' checks "123" and "321".
                if (index < (NUMBERS.length() - 3)) {
                    String forwardSequence = NUMBERS.substring(index,index+3);
                    String reverseSequence = new StringBuffer(forwardSequence).reverse().toString();
                    if ((password.indexOf(forwardSequence) != -1) || (password.indexOf(reverseSequence) != -1)) {
                        strength  -= 3;
                    }
                }
            }
        }

        // Award every password that's eight characters or more in length
        int bonus           = 0;
        // One bonus point for length 8 or more, plus one for each class that makes up at least 25%
        // of the characters. That is at most 5 points, worth up to +10.
        if (password.length() >= 8) {
            bonus++;

            // This category has a +1 Multiplier for every requirement met past the first requirement
            // Add one (again) if the password is 25% or more upper case letters
            if ((double) upperCase / password.length() >= 0.25)
                bonus++;

            // Add one (again) if the password is 25% or more lower case letters
            if ((double) lowerCase / password.length() >= 0.25)
                bonus++;

            // Add one (again) if the password is 25% or more numbers
            if ((double) numbers / password.length() >= 0.25)
                bonus++;

            // Add one (again) if the password is 25% or more special characters
            if ((double) specialCharacters / password.length() >= 0.25)
                bonus++;
        }
        
        strength += (bonus * 2);

        // Adjust the strength value if needed
        if (strength < 0)
            strength = 0;
        else if (strength > 100)
            strength = 100; // Ensure score is between 0 and 100

        // Always within 0..100 after the clamp above.
        return strength;
    }

    /**
     * String matching against regex pattern
     * @param  string String
     * @param  regexPattern Regex pattern
     * @return int Number of matches
     */
    private static int matches(String string, String regexPattern) {
        int matches = 0;
        Pattern pattern = Pattern.compile(regexPattern);
        Matcher matcher = pattern.matcher(string);

        // Counts non-overlapping matches; the pattern is compiled again on every call.
        while(matcher.find()) {
            matches++;
        }

        return matches;
    }
}
