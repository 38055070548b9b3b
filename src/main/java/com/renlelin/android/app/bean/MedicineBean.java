/*
 * Serializable medicine record plus static helpers that group and sort medicine lists for an
 * alphabetical index. reSortContactList buckets items by getFirstLetter in a TreeMap. It puts out
 * the "*" bucket and the letter buckets in key order, each sorted by its own rule, and then one
 * combined bucket for every other key. Pinyin conversion is handed to PingYinUtil and cached per
 * instance in firstLetter and pinying.
 */
package com.renlelin.android.app.bean;

import com.renlelin.android.app.utils.PingYinUtil;

import java.io.Serializable;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class MedicineBean implements Serializable {
    private static final long serialVersionUID = 2667773266452521417L;
    public String id;
    public String name;
    public String efficacy;
    public String usageDosage;
    public String interaction;
    public String adverseReaction;
    public String storageMethod;
    public String production;
    public String contraindication;
    public String attention;
    public long gmtCreateTime;
    public long gmtModifyTime;
    public String pharmacologicalAction;
    public String chemicalComposition;
    public int status;

    /**
     * Cached index key: one uppercase letter, "*" or "#". It is set on the first getFirstLetter
     * call and can be normalised on later calls.
     */
    private String firstLetter;
    /**
     * Cached uppercase pinyin of name. getNamePinying fills it, and it stays null while conversion
     * keeps throwing.
     */
    private String pinying;

    /**
     * Takes the first character of the pinyin initials of name and uppercases it. A letter is
     * kept, a leading "*" stays "*", and anything else, including a conversion that throws,
     * becomes "#". For example, initials "abc" give "A" and "3x" give "#". The result is stored,
     * so later calls return the same key.
     */
    public String getFirstLetter() {
        try {
            if (firstLetter == null) {
                firstLetter = PingYinUtil.converterToFirstSpell(name)
                        .substring(0, 1).toUpperCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != firstLetter && firstLetter.matches("^[a-zA-Z]*")) {
            return firstLetter;
        } else if (null != firstLetter && firstLetter.startsWith("*")) {
            firstLetter = "*";
            return firstLetter;
        } else {
            firstLetter = "#";
            return firstLetter;
        }
    }

    /**
     * Returns a new list, and contactList keeps its own order. On empty input it returns an empty
     * list. If anything throws, it falls back to a copy of contactList in its original order.
     * contactList must not be null.
     */
    public static ArrayList<MedicineBean> reSortContactList(
            List<MedicineBean> contactList) {

        ArrayList<MedicineBean> sortList = new ArrayList<MedicineBean>();
        try {
            // TreeMap keeps its keys in natural String order, so "*" comes before "A" through "Z"
            // and each letter bucket is visited alphabetically.
            Map<String, ArrayList<MedicineBean>> subMap = new TreeMap<String, ArrayList<MedicineBean>>();
            for (Iterator<MedicineBean> iterator = contactList.iterator(); iterator
                    .hasNext(); ) {
                MedicineBean contact = iterator.next();
                // getFirstLetter is cached, so calling it several times here does not repeat the
                // pinyin conversion.
                if (subMap.containsKey(contact.getFirstLetter())) {
                    subMap.get(contact.getFirstLetter()).add(contact);
                } else {
                    ArrayList<MedicineBean> subList = new ArrayList<MedicineBean>();
                    subList.add(contact);
                    subMap.put(contact.getFirstLetter(), subList);
                }
            }

            // Keys that are neither a letter nor "*" (in practice "#") are gathered here and
            // appended after all letters. Without this step "#" would come first, because it sorts
            // before "*" and the letters in the TreeMap.
            ArrayList<MedicineBean> otherList = new ArrayList<MedicineBean>();
            for (Iterator<String> iterator1 = subMap.keySet().iterator(); iterator1
                    .hasNext(); ) {
                String key = iterator1.next();
                if (key.matches("^[a-zA-Z]*")) {
                    sortList.addAll(sortName(subMap.get(key)));
                } else if (key.startsWith("*")) {
                    // The "*" bucket is ordered by full pinyin instead of by Chinese collation.
                    sortList.addAll(sortNameByOrder(subMap.get(key)));
                } else {
                    otherList.addAll(subMap.get(key));
                }
            }
            if (otherList.size() > 0) {
                sortList.addAll(sortName(otherList));
            }
        } catch (Exception e) {
            // A failure gives back the input order as it was, not a partly sorted result.
            sortList = new ArrayList<MedicineBean>(contactList);
        }
        return sortList;

    }

    /**
     * Sorts subList in place by uppercase full pinyin and returns the same list. A comparison that
     * throws, for example on a null pinyin, counts as equal.
     */
    public static List<MedicineBean> sortNameByOrder(List<MedicineBean> subList) {

        Collections.sort(subList, new Comparator<MedicineBean>() {

            @Override
            public int compare(MedicineBean lhs, MedicineBean rhs) {
                int result = 0;
                try {
                    result = lhs.getNamePinying().compareTo(
                            rhs.getNamePinying());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        });

        return subList;
    }

    /**
     * Works out the uppercase pinyin of name on first use and caches it. After a failed conversion
     * it returns null and tries again on the next call.
     */
    public String getNamePinying() {
        try {
            if (pinying == null) {
                pinying = PingYinUtil.getPingYin(name)
                        .toUpperCase();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return pinying;
    }

    /**
     * Sorts subList in place in two passes and returns it. The first pass orders by the first char
     * of name. The second pass is a stable Collections.sort by Chinese collation, so the first
     * pass only settles the pairs the collator rates as equal.
     */
    public static List<MedicineBean> sortName(List<MedicineBean> subList) {

        Collections.sort(subList, new Comparator<MedicineBean>() {

            @Override
            public int compare(MedicineBean lhs, MedicineBean rhs) {
                int result = 0;
                try {
                    // Compares single UTF-16 chars by code value. An empty or null name throws, is
                    // caught, and counts as equal.
                    result = lhs.name.substring(0, 1).compareTo(
                            rhs.name.substring(0, 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        });
        Collections.sort(subList, new Comparator<MedicineBean>() {

            // Created on the first comparison and reused for the rest of this sort.
            RuleBasedCollator collator;

            @Override
            public int compare(MedicineBean lhs, MedicineBean rhs) {
                if (collator == null) {
                    // The cast requires Collator.getInstance to return a RuleBasedCollator for
                    // Locale.CHINESE. It sits outside the try, so a ClassCastException would leave
                    // the sort.
                    collator = (RuleBasedCollator) Collator
                            .getInstance(Locale.CHINESE);
                }
                int result = 0;
                try {
                    result = collator.compare(lhs.name,
                            rhs.name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        });

        return subList;
    }

}
