/*
 * Filters lists by a search query, matching each entry either against the first letters
 * FirstLetterUtils returns for its name or against the spelling CharacterParser produces for it.
 * Both searchGroup overloads turn the query into its spelling on every pass and keep, in input
 * order, the entries whose private contains check passes; the ManageSite version uses the site
 * string as the name.
 */
package com.dalteto.transport.utils;

import android.text.TextUtils;

import com.dalteto.transport.http.bean.ManageSite;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchUtils {

    public static List<CharSequence> searchGroup(CharSequence cs, CharSequence[] mOriginalList) {
        List<CharSequence> groupList = new ArrayList<>();
        CharacterParser parser = CharacterParser.getInstance();
        for (CharSequence group : mOriginalList) {
            // The query is loaded into the parser right before getSpelling on each pass, so the
            // spelling read is the query's even when contains has since loaded an entry name into
            // a parser from getInstance.
            parser.setResource(cs.toString());
            String searchData = parser.getSpelling();
            if (contains(group, searchData)) {
                groupList.add(group);
            }
        }
        return groupList;
    }

    private static boolean contains(CharSequence group, String searchData) {
        if (TextUtils.isEmpty(group)) {
            return false;
        }
        boolean isFirstLetterContain = false;
        // Queries under 6 characters are first tried as a substring of the name's first-letter
        // string, so a 2-letter query can hit a name whose first letters contain it; a query of 6
        // or more characters skips this and only checks the full spelling.
        if (searchData.length() < 6) {//短的搜索词也匹配首字母
            String goupNameFirstLetter = FirstLetterUtils.getFirstLetter(group.toString());
            // Pattern.quote makes the query literal, so a query like a.b matches only the text
            // a.b; an empty query matches every non-empty name, because the empty pattern is found
            // at index 0.
            Pattern firstLetterPattern = Pattern.compile(Pattern.quote(searchData), Pattern.CASE_INSENSITIVE);
            Matcher firstLetterMatcher = firstLetterPattern.matcher(goupNameFirstLetter);
            isFirstLetterContain = firstLetterMatcher.find();
        }
        if (!isFirstLetterContain) {
            CharacterParser parser = CharacterParser.getInstance();
            parser.setResource(group.toString());
            Pattern p = Pattern.compile(Pattern.quote(searchData), Pattern.CASE_INSENSITIVE);
            Matcher matcher = p.matcher(parser.getSpelling());
            return matcher.find();
        }
        return isFirstLetterContain;
    }

    public static ArrayList<ManageSite> searchGroup(CharSequence cs, ManageSite[] allContacts) {
        ArrayList<ManageSite> groupList = new ArrayList<>();
        CharacterParser parser = CharacterParser.getInstance();
        for (ManageSite group : allContacts) {
            parser.setResource(cs.toString());
            String searchData = parser.getSpelling();
            if (contains(group, searchData)) {
                groupList.add(group);
            }
        }
        return groupList;
    }

    private static boolean contains(ManageSite group, String searchData) {
        // An entry with a null or empty site never matches, which also means getGroupName below
        // always returns the site by the time it is called from here.
        if (TextUtils.isEmpty(group.getSite())) {
            return false;
        }
        boolean isFirstLetterContain = false;
        if (searchData.length() < 6) {//短的搜索词也匹配首字母
            String goupNameFirstLetter = FirstLetterUtils.getFirstLetter(getGroupName(group));
            Pattern firstLetterPattern = Pattern.compile(Pattern.quote(searchData), Pattern.CASE_INSENSITIVE);
            Matcher firstLetterMatcher = firstLetterPattern.matcher(goupNameFirstLetter);
            isFirstLetterContain = firstLetterMatcher.find();
        }
        if (!isFirstLetterContain) {
            CharacterParser parser = CharacterParser.getInstance();
            parser.setResource(getGroupName(group));
            Pattern p = Pattern.compile(Pattern.quote(searchData), Pattern.CASE_INSENSITIVE);
            Matcher matcher = p.matcher(parser.getSpelling());
            return matcher.find();
        }
        return isFirstLetterContain;
    }

    private static String getGroupName(ManageSite group) {
        return !TextUtils.isEmpty(group.getSite()) ? group.getSite() : "";
    }
}
