/*
 * Builds a map from a simplified path of relation codes to its kinship title, from a fixed table.
 * The single instance is made on first use and its map is shared by all callers.
 */
package relation;

import java.util.HashMap;

/**
 * Kinship titles by simplified path of relation codes: f father, m mother, h husband, w wife,
 * ob/lb elder/younger brother, os/ls elder/younger sister, s son, d daughter; "" is oneself.
 */
public class RelationDictionary {

    /**
     * Each entry is "path=title", split at its first '='. Different paths may share a title, such
     * as "f,os" and "f,ls", which both give 姑妈.
     */
    private static final String[] TABLE = {
            "=自己", "f=爸爸", "m=妈妈", "h=老公", "w=老婆", "ob=哥哥", "lb=弟弟", "os=姐姐", "ls=妹妹",
            "s=儿子", "d=女儿",
            "f,f=爷爷", "f,m=奶奶", "m,f=外公", "m,m=外婆", "h,f=公公", "h,m=婆婆", "w,f=岳父", "w,m=岳母",
            "f,ob=伯父", "f,lb=叔叔", "f,os=姑妈", "f,ls=姑妈", "m,ob=舅舅", "m,lb=舅舅", "m,os=姨妈",
            "m,ls=姨妈", "h,ob=大伯子", "h,lb=小叔子", "h,os=大姑子", "h,ls=小姑子", "w,ob=大舅子",
            "w,lb=小舅子", "w,os=大姨子", "w,ls=小姨子", "ob,w=嫂子", "lb,w=弟媳", "os,h=姐夫", "ls,h=妹夫",
            "ob,s=侄子", "ob,d=侄女", "lb,s=侄子", "lb,d=侄女", "os,s=外甥", "os,d=外甥女", "ls,s=外甥",
            "ls,d=外甥女", "s,w=儿媳", "d,h=女婿", "s,s=孙子", "s,d=孙女", "d,s=外孙", "d,d=外孙女",
            "f,f,f=曾祖父", "f,f,m=曾祖母", "m,f,f=外曾祖父", "m,f,m=外曾祖母", "f,m,f=外曾祖父",
            "f,m,m=外曾祖母", "f,f,ob=伯祖父", "f,f,lb=叔祖父", "f,f,os=姑奶奶", "f,f,ls=姑奶奶",
            "f,m,ob=舅爷爷", "f,m,lb=舅爷爷", "m,f,ob=伯外公", "m,f,lb=叔外公", "m,m,os=姨婆", "m,m,ls=姨婆",
            "f,ob,w=伯母", "f,lb,w=婶婶", "f,os,h=姑父", "f,ls,h=姑父", "m,ob,w=舅妈", "m,lb,w=舅妈",
            "m,os,h=姨父", "m,ls,h=姨父",
            "f,ob,s=堂兄弟", "f,ob,d=堂姐妹", "f,lb,s=堂兄弟", "f,lb,d=堂姐妹", "f,os,s=表兄弟",
            "f,os,d=表姐妹", "f,ls,s=表兄弟", "f,ls,d=表姐妹", "m,ob,s=表兄弟", "m,ob,d=表姐妹",
            "m,lb,s=表兄弟", "m,lb,d=表姐妹", "m,os,s=表兄弟", "m,os,d=表姐妹", "m,ls,s=表兄弟",
            "m,ls,d=表姐妹",
            "h,ob,w=妯娌", "h,lb,w=妯娌", "w,os,h=连襟", "w,ls,h=连襟", "h,os,h=姑姐夫", "h,ls,h=姑妹夫",
            "w,ob,w=舅嫂", "w,lb,w=舅弟媳", "h,ob,s=侄子", "h,lb,s=侄子", "h,ob,d=侄女", "h,lb,d=侄女",
            "h,os,s=外甥", "h,ls,s=外甥", "h,os,d=外甥女", "h,ls,d=外甥女", "w,ob,s=内侄", "w,lb,s=内侄",
            "w,ob,d=内侄女", "w,lb,d=内侄女", "w,os,s=姨外甥", "w,ls,s=姨外甥", "w,os,d=姨外甥女",
            "w,ls,d=姨外甥女", "h,f,f=爷爷", "h,f,m=奶奶", "w,f,f=爷爷", "w,f,m=奶奶",
            "ob,w,f=亲家公", "ob,w,m=亲家母", "os,h,f=亲家公", "os,h,m=亲家母", "lb,w,f=亲家公",
            "lb,w,m=亲家母", "ls,h,f=亲家公", "ls,h,m=亲家母", "s,w,f=亲家公", "s,w,m=亲家母",
            "d,h,f=亲家公", "d,h,m=亲家母",
            "ob,s,w=侄媳妇", "lb,s,w=侄媳妇", "ob,d,h=侄女婿", "lb,d,h=侄女婿", "os,s,w=外甥媳妇",
            "ls,s,w=外甥媳妇", "os,d,h=外甥女婿", "ls,d,h=外甥女婿", "s,s,w=孙媳妇", "s,d,h=孙女婿",
            "d,s,w=外孙媳妇", "d,d,h=外孙女婿", "ob,s,s=侄孙", "lb,s,s=侄孙", "ob,s,d=侄孙女",
            "lb,s,d=侄孙女", "s,s,s=曾孙", "s,s,d=曾孙女", "d,s,s=外曾孙", "d,s,d=外曾孙女",
    };

    /**
     * Stays null until the first getInstance call builds the dictionary.
     */
    private static RelationDictionary instance;
    private final HashMap<String, String> relationMap = new HashMap<>();

    private RelationDictionary() {
        for (String entry : TABLE) {
            // Every entry must contain '='; with -1 from indexOf, substring(0, -1) would throw and
            // stop construction.
            int eq = entry.indexOf('=');
            // For "f,ob=伯父" the key is "f,ob" and the value is "伯父". If a key appeared twice, the
            // later entry would replace the earlier one.
            relationMap.put(entry.substring(0, eq), entry.substring(eq + 1));
        }
    }

    /**
     * synchronized keeps two threads from each building a dictionary on the first call.
     */
    public static synchronized RelationDictionary getInstance() {
        if (instance == null) {
            instance = new RelationDictionary();
        }
        return instance;
    }

    /**
     * The live map is returned, so a caller's change would be seen by every other user.
     */
    public HashMap<String, String> getRelationMap() {
        return relationMap;
    }
}
