/*
 * Enumerates the library's message codes, each holding its integer code and its text, looked up
 * once from Messages under the key LogMessage. followed by the code. It implements Message, so
 * constants can be passed to SharedCoreException, as InstrumentPkgConfig does for its failures;
 * getCodeString formats the code as ISC- plus four digits.
 */
package com.lorremex.shared.util;

import com.lorremex.dacnet.util.Message;

/**
 * Logging Message Manipulation.
 */
public enum LogMessage implements Message {
    /**
     * The code comes from the constructor argument, not the constant name; nothing checks that the
     * two agree.
     */
    M1000(1000), M1001(1001), 
    
    M1100(1100), M1101(1101), M1102(1102), M1103(1103), M1106(1106),
    M1107(1107), M1108(1108), M1118(1118), M1119(1119), M1120(1120),
    
    M1130(1130), M1131(1131), M1132(1132), M1133(1133), M1134(1134),
    
    M1140(1140), M1141(1141), M1142(1142), M1143(1143), M1144(1144),
    
    M1160(1160),
    
    M1500(1500), M1502(1502), M1503(1503), M1504(1504), M1510(1510),
    M1515(1515), M1516(1516),
    
    M1530(1530), M1532(1532), M1534(1534),M1536(1536), M1537(1537),
    M1538(1538),
    
    M1600(1600), M1601(1601), M1602(1602), M1603(1603), M1604(1604),
    
    M4600(4600), M4601(4601), M4602(4602), M4603(4603), M4604(4604),
    M4605(4605), M4606(4606), M4607(4607), M4608(4608), M4609(4609),
    M4610(4610), M4611(4611), M4612(4612), M4613(4613), M4614(4614),
    M4615(4615), M4616(4616), M4620(4620),
    
    M4630(4630), M4631(4631), 
    
    M4640(4640),
    
    M4650(4650),
   
    M6600(6600), M6601(6601), M6602(6602), M6603(6603), M6604(6604),
    M6605(6605), M6606(6606), M6607(6607), M6608(6608), M6609(6609),
    M6610(6610), M6611(6611), M6612(6612), M6613(6613), M6614(6614),
    M6615(6615), M6616(6616), M6617(6617), M6618(6618), M6619(6619),
    M6620(6620), M6621(6621), M6622(6622), M6623(6623), M6624(6624),
    /**
     * Declaration order is not numeric here (6627 before 6626, and 6910 before 6905 below), so
     * ordinal() and values() do not follow code order.
     */
    M6625(6625), M6627(6627), M6626(6626),M6628(6628), M6629(6629),
    M6630(6630), M6631(6631), M6632(6632), M6633(6633),M6634(6634), 
    /**
     * Codes are not contiguous: 6639 through 6642, 6650 and 6663 have no constant.
     */
    M6635(6635), M6636(6636), M6637(6637), M6638(6638), M6643(6643),
    M6644(6644), M6645(6645), M6646(6646), M6647(6647), M6648(6648),
    M6649(6649), M6651(6651), M6652(6652), M6653(6653), M6654(6654),
    M6655(6655), M6656(6656), M6657(6657), M6658(6658), M6659(6659),
    M6660(6660), M6661(6661), M6662(6662), M6664(6664), M6665(6665),
    M6666(6666), M6667(6667), M6668(6668), M6669(6669), M6670(6670),
    M6671(6671), M6672(6672), M6673(6673), M6674(6674), M6675(6675),
    M6676(6676), M6677(6677), M6678(6678), M6679(6679), M6680(6680),
    M6681(6681), M6682(6682), M6683(6683), M6684(6684), M6685(6685),
    M6686(6686), M6687(6687), M6688(6688), M6689(6689), M6690(6690),
    M6691(6691), M6692(6692), M6693(6693), M6694(6694), M6695(6695),
    M6696(6696), M6697(6697), M6698(6698), M6699(6699), M6700(6700),
    M6701(6701), M6702(6702), M6703(6703), M6704(6704), M6705(6705),
    M6706(6706), M6707(6707), M6708(6708), M6709(6709), M6710(6710),
    M6711(6711), M6712(6712), M6713(6713), M6714(6714), M6715(6715),
    M6716(6716), M6717(6717),

    M6800(6800), M6801(6801), M6802(6802), M6803(6803), M6804(6804), M6805(6805),
    M6806(6806), M6807(6807), M6811(6811),
    M6820(6820), M6821(6821),
    
    M6900(6900), 
    M6910(6910),
    M6905(6905), M6911(6911), M6912(6912), M6913(6913),
    M6914(6914), M6915(6915), M6916(6916),
    M6920(6920), M6921(6921), M6922(6922), M6923(6923), M6924(6924),
    M6930(6930), M6931(6931),M6932(6932);
    
    
    public static final String SHARED_COMMON_GUI_NODE = "SharedCommon";
    public static final String SHARED_CORE_NODE = "SharedLib";

    private final String text;
    private final int code;

    /**
     * Constructs a log/message enumeration with <code>int</code> code
     * representation.
     * 
     * @param messageCode
     *            The message code value, an integer value.
     */
    private LogMessage(int messageCode) {
        this.code = messageCode;
        // Text is fetched during enum initialization and held in a final field, so it stays fixed
        // for the life of the class; for 6601 the key is LogMessage.6601.
        this.text = Messages.getString("LogMessage." + Integer.toString(code));
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getCodeString() {
        // %04d zero-pads to at least four digits: 6601 gives ISC-6601 and a code of 7 would give
        // ISC-0007; every code here already has four digits.
        String codeStr = "ISC-" + String.format("%04d", getCode());
        return codeStr;
    }
}
