package ru.privalix.app.helpers.utils;

import java.util.HashMap;
import java.util.Map;

public final class Emoji {

    /**
     * A single shared instance; the private constructor blocks any other, and the table is static,
     * so it needs no instance to be read.
     */
    public final static Emoji INSTANCE = new Emoji();

    /**
     * Shared by all callers, so entries added or removed through put or remove are seen everywhere
     * in the process. HashMap keeps no order, so iterating it will not follow the order of these
     * put calls.
     */
    public static Map<String, String> data = new HashMap<String, String>() {{

        // Some codes here share one value, for example ":smile:", ":smiley:" and ":relaxed:", or
        // ":grin:" and ":grinning:", so mapping a value back to a code is not one-to-one. Each key
        // appears once; a repeated put would silently replace the earlier value.
        put(":+1:", "\uD83D\uDC4D");
        put(":angry:", "\uD83D\uDE20");
        put(":anguished:", "\uD83D\uDE27");
        put(":astonished:", "\uD83D\uDE32");
        put(":blush:", "\uD83D\uDE33");
        put(":cold_sweat:", "\uD83D\uDE13");
        put(":confounded:", "\uD83D\uDE16");
        put(":confused:", "\uD83D\uDE15");
        put(":cry:", "\uD83D\uDE22\uFE0F");
        put(":disappointed:", "\uD83D\uDE1E\uFE0F");
        put(":disappointed_relieved:", "\uD83D\uDE25");
        put(":fearful:", "\uD83D\uDE28");
        put(":flushed:", "\uD83D\uDE33");
        put(":frowning:", "\u2639\uFE0F");
        put(":dizzy_face:", "\uD83D\uDE35");
        put(":grin:", "\uD83D\uDE00");
        put(":grinning:", "\uD83D\uDE00");
        put(":heart:", "\u2764\uFE0F");
        put(":heart_eyes:", "\uD83D\uDE0D");
        put(":imp:", "\uD83D\uDC7F");
        put(":kiss:", "\uD83D\uDC8B\uFE0F");
        put(":kissing:", "\uD83D\uDE17");
        put(":kissing_closed_eyes:", "\uD83D\uDE1A\uFE0F");
        put(":kissing_heart:", "\uD83D\uDE18");
        put(":kissing_smiling_eyes:", "\uD83D\uDE19");
        put(":joy:", "\uD83D\uDE2D");
        put(":mask:", "\uD83D\uDE37");
        put(":mouse:", "\uD83D\uDC2D");
        put(":neutral_face:", "\uD83D\uDE10");
        put(":ok_hand:", "\uD83D\uDC4C");
        put(":pensive:", "\uD83D\uDE14\uFE0F");
        put(":persevere:", "\uD83D\uDE23");
        put(":rage:", "\uD83D\uDE21\uFE0F");
        put(":relaxed:", "\u263A\uFE0F");
        put(":relieved:", "\uD83D\uDE0C");
        put(":satisfied:", "\uD83D\uDE06");
        put(":scream:", "\uD83D\uDE31\uFE0F");
        put(":see_no_evil:", "\uD83D\uDE48");
        put(":sleeping:", "\uD83D\uDE34");
        put(":sleepy:", "\uD83D\uDE2A");
        put(":smile:", "\u263A\uFE0F");
        put(":smiley:", "\u263A\uFE0F");
        put(":smiling_imp:", "\uD83D\uDE08");
        put(":smirk:", "\uD83D\uDE0F\uFE0F");
        put(":sob:", "\uD83D\uDE2D\uFE0F");
        put(":speak_no_evil:", "\uD83D\uDE4A");
        put(":stuck_out_tongue:", "\uD83D\uDE1C");
        put(":stuck_out_tongue_closed_eyes:", "\uD83D\uDE1C\uFE0F");
        put(":stuck_out_tongue_winking_eye:", "\uD83D\uDE1C");
        put(":sunglasses:", "\uD83D\uDE0E");
        put(":sweat:", "\uD83D\uDE13");
        put(":sweat_smile:", "\uD83D\uDE05\uFE0F");
        put(":tired_face:", "\uD83D\uDE2B");
        put(":triumph:", "\uD83D\uDE24");
        put(":unamused:", "\uD83D\uDE12\uFE0F");
        put(":weary:", "\uD83D\uDE29");
        put(":wink:", "\uD83D\uDE09");
        put(":worried:", "\uD83D\uDE1F");
        put(":yum:", "\uD83D\uDE0B");

        put(":dog:", "\uD83D\uDC36");
        put(":wolf:", "\uD83D\uDC3A");
        put(":cat:", "\uD83D\uDC31");
        put(":hamster:", "\uD83D\uDC39");
        put(":rabbit:", "\uD83D\uDC30");
        put(":frog:", "\uD83D\uDC38");
        put(":tiger:", "\uD83D\uDC2F");
        put(":koala:", "\uD83D\uDC28");
        put(":bear:", "\uD83D\uDC3B");
        put(":pig:", "\uD83D\uDC37");
        put(":pig_nose:", "\uD83D\uDC3D");
        put(":cow:", "\uD83D\uDC2E");
        put(":boar:", "\uD83D\uDC17");
        put(":monkey_face:", "\uD83D\uDC35");
        put(":monkey:", "\uD83D\uDC12");
        put(":horse:", "\uD83D\uDC34");
        put(":sheep:", "\uD83D\uDC11");
        put(":elephant:", "\uD83D\uDC18");
        put(":panda_face:", "\uD83D\uDC3C");
        put(":penguin:", "\uD83D\uDC27");
        put(":bird:", "\uD83D\uDC26");
        put(":baby_chick:", "\uD83D\uDC24");
        put(":hatching_chick:", "\uD83D\uDC23");
        put(":chicken:", "\uD83D\uDC14");
        put(":snake:", "\uD83D\uDC0D");
        put(":turtle:", "\uD83D\uDC22");
        put(":bug:", "\uD83D\uDC1B");
        put(":bee:", "\uD83D\uDC1D");
        put(":ant:", "\uD83D\uDC1C");
        put(":beetle:", "\uD83D\uDC1E");
        put(":snail:", "\uD83D\uDC0C");
        put(":octopus:", "\uD83D\uDC19");
        put(":shell:", "\uD83D\uDC1A");
        put(":tropical_fish:", "\uD83D\uDC20");
        put(":fish:", "\uD83D\uDC1F");
        put(":dolphin:", "\uD83D\uDC2C");
        put(":whale2:", "\uD83D\uDC0B");
        put(":whale:", "\uD83D\uDC33");
        put(":cow2:", "\uD83D\uDC04");
        put(":ram:", "\uD83D\uDC0F");
        put(":rat:", "\uD83D\uDC00");
        put(":water_buffalo:", "\uD83D\uDC03");
        put(":tiger2:", "\uD83D\uDC05");
        put(":rabbit2:", "\uD83D\uDC07");
        put(":dragon:", "\uD83D\uDC09");
        put(":racehorse:", "\uD83C\uDFC7");
        put(":goat:", "\uD83D\uDC10");
        put(":rooster:", "\uD83D\uDC13");
        put(":dog2:", "\uD83D\uDC15");
        put(":pig2:", "\uD83D\uDC16");
        put(":mouse2:", "\uD83D\uDC01");
        put(":ox:", "\uD83D\uDC02");
        put(":dragon_face:", "\uD83D\uDC32");
        put(":blowfish:", "\uD83D\uDC21");
        put(":crocodile:", "\uD83D\uDC0A");
        put(":camel:", "\uD83D\uDC2A");

    }};

    /**
     * Private, so no instance besides INSTANCE can be created.
     */
    private Emoji() {
    }
}
