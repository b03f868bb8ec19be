/*
 * Orders group members by sort letter from A to Z with "#" last, then by nickname.
 */
package com.sk.weichat.util;

import com.sk.weichat.bean.message.MucRoomMember;

import java.util.Comparator;

/**
 * 按排序字母(#排最后)，同字母按昵称
 */
public class MucRoomMemberComparator implements Comparator<MucRoomMember> {

    @Override
    public int compare(MucRoomMember a, MucRoomMember b) {
        String letterA = PinyinUtils.getSortLetter(a.getNickName());
        String letterB = PinyinUtils.getSortLetter(b.getNickName());
        // When the letters match, for example both "Z", plain String order of the nicknames
        // decides.
        if (letterA.equals(letterB)) {
            return a.getNickName().compareTo(b.getNickName());
        }
        // "#" goes after every letter, even though '#' sorts before 'A' in Unicode.
        if ("#".equals(letterA)) {
            return 1;
        }
        if ("#".equals(letterB)) {
            return -1;
        }
        return letterA.compareTo(letterB);
    }
}
