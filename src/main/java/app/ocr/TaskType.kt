/*
 * Defines the task type strings used across the OCR code and the rules that relate them. Sub-types
 * such as DOC_PDF_WORD or CERT_BANK are grouped under a top-level type by toBaseType, and
 * getTypeLabel turns either level into a Chinese label; getDisplayName chains the two so callers
 * see only the top-level name. Predicate helpers test membership in fixed groups, and
 * resolveCountType rewrites a counting type when the model in use is not already named in it. No
 * member keeps state, so calls can come in any order.
 */
package app.ocr

import java.util.Locale

import kotlin.jvm.JvmStatic

/**
 * OCR 任务类型常量
 */
object TaskType {

    // ==================== 一级分类类型 ====================
    const val TYPE_TRANS = "TRANS"
    const val TYPE_ACRE = "ACRE"
    const val TYPE_PAPER = "PAPER"
    const val TYPE_WRONG_QUESTION_TIDY = "WRONG_QUESTION_TIDY"
    const val TYPE_AUDIO_TRANS = "AUDIO_TRANS"
    const val TYPE_QUESTION_SEARCH = "QUESTION_SEARCH"
    const val TYPE_WRONG_QUESTION = "WRONG_QUESTION"
    const val TYPE_MEASURE = "MEASURE"
    const val TYPE_COUNT = "COUNT"
    const val TYPE_COUNT_STEEL_TUBE = "COUNT_STEEL_TUBE"
    const val TYPE_COUNT_REBAR = "COUNT_REBAR"
    const val TYPE_COUNT_BAMBOO_STICK = "COUNT_BAMBOO_STICK"
    const val TYPE_COUNT_ROUND_LOG = "COUNT_ROUND_LOG"
    const val TYPE_COUNT_PILL = "COUNT_PILL"
    const val TYPE_COUNT_PEARL = "COUNT_PEARL"
    const val TYPE_COUNT_NUT = "COUNT_NUT"
    const val TYPE_COUNT_BOLT = "COUNT_BOLT"
    const val TYPE_COUNT_LUNKOU = "COUNT_LUNKOU" // 轮扣
    const val TYPE_DOC = "DOC"                 // 文档转换
    /**
     * These two follow the COUNT_BY_{model} form that resolveCountType builds, so a model name of
     * yolo4 yields exactly TYPE_COUNT_BY_YOLO4.
     */
    const val TYPE_COUNT_BY_YOLO5_REBAR = "COUNT_BY_YOLO5_REBAR"
    const val TYPE_COUNT_BY_YOLO4 = "COUNT_BY_YOLO4"
    const val TYPE_WORD = "WORD"
    const val TYPE_AREA = "AREA"
    // ==================== 二级分类类型 ====================

    // 文档转换细分（DOC 下的具体子类型）
    const val TYPE_DOC_PDF_WORD = "DOC_PDF_WORD"
    /**
     * Although listed among the DOC sub-types, PDF is mapped to DOC by toBaseType yet given its
     * own label by getTypeLabel, and isPdfConversion counts it while isDocumentConversion does
     * not.
     */
    const val TYPE_PDF = "PDF"
    const val TYPE_DOC_PDF_EXCEL = "DOC_PDF_EXCEL"
    const val TYPE_DOC_PDF_IMG = "DOC_PDF_IMG"
    const val TYPE_DOC_PDF_PPT = "DOC_PDF_PPT"
    const val TYPE_DOC_WORD_PDF = "DOC_WORD_PDF"
    const val TYPE_DOC_EXCEL_PDF = "DOC_EXCEL_PDF"
    const val TYPE_RECOG = "RECOG"

    const val TYPE_CERT_ID = "CERT_ID"          // 身份证正面
    const val TYPE_DOC_WORD_IMG = "DOC_WORD_IMG" // Word→图片（DOC 细分）
    // 通用类型
    const val TYPE_FILE = "FILE"

    // 证件扫描类（CERT 细分）
    const val TYPE_CERT = "CERT"
    const val TYPE_CERT_ID2 = "CERT_ID2"        // 身份证反面
    const val TYPE_CERT_BANK = "CERT_BANK"      // 银行卡
    const val TYPE_CERT_DRIVER = "CERT_DRIVER"  // 驾驶证
    const val TYPE_CERT_HOUSEHOLD = "CERT_HOUSEHOLD" // 户口本
    const val TYPE_CERT_VEHICLE = "CERT_VEHICLE"  // 行驶证
    const val TYPE_CERT_BUSINESS = "CERT_BUSINESS"  // 营业执照

    // RECOG下的具体细分
    const val TYPE_RECOG_FOOD = "RECOG_FOOD"           // 菜品识别

    const val TYPE_RECOG_LOGO = "RECOG_LOGO"           // 品牌 Logo
    const val TYPE_RECOG_SCENE = "RECOG_SCENE"           // 通用物体识别和场景识别

    const val TYPE_RECOG_FRUIT = "RECOG_FRUIT"         // 水果识别

    const val TYPE_RECOG_ANIMAL_REAL = "RECOG_ANIMAL_REAL" // 动物识别

    const val TYPE_RECOG_WINE = "RECOG_WINE"           // 红酒识别

    const val TYPE_RECOG_CURRENCY = "RECOG_CURRENCY"   // 货币识别

    const val TYPE_RECOG_LANDMARK = "RECOG_LANDMARK"   // 地标识别
    // 擦除手写
    const val TYPE_HANDWRITE = "HANDWRITE"
    // 作业批改
    const val TYPE_HOMEWORK = "HOMEWORK"
    const val TYPE_HOMEWORK_MATH = "HOMEWORK_MATH"
    const val TYPE_HOMEWORK_EN_1 = "HOMEWORK_EN_1"
    const val TYPE_HOMEWORK_EN_2 = "HOMEWORK_EN_2"
    const val TYPE_HOMEWORK_EN_3 = "HOMEWORK_EN_3"

    /**
     * Neither toBaseType nor getTypeLabel names this type or RECOG_ANIMAL_REAL, so they pass
     * through toBaseType unchanged and their label and display name are the empty string.
     */
    const val TYPE_RECOG_PLANT_REAL = "RECOG_PLANT_REAL" // 植物识别

    @JvmStatic
    fun isDocumentConversion(type: String?): Boolean {
        val docConversions = setOf(
            TYPE_DOC_PDF_WORD,   // PDF 转 Word
            TYPE_DOC_PDF_EXCEL,  // PDF 转 Excel
            TYPE_DOC_PDF_PPT,    // PDF 转 PPT
            TYPE_DOC_PDF_IMG,    // PDF 转图片
            TYPE_DOC_WORD_PDF,   // Word 转 PDF
            TYPE_DOC_EXCEL_PDF,  // Excel 转 PDF
            TYPE_DOC_WORD_IMG    // Word 转图片
        )
        return docConversions.contains(type)
    }

    /**
     * 计数类型且模型名未包含在类型中时，改用 COUNT_BY_{model}
     */
    @JvmStatic
    fun resolveCountType(type: String?, model: String?): String {
        // countType starts as the input and is replaced only when type begins with COUNT_ and a
        // non-empty model is not already contained in it; Locale.ROOT keeps the uppercasing
        // independent of the device language.
        var countType = type
        val locale = Locale.ROOT
        // Bare COUNT lacks the underscore and is never rewritten. Example: type COUNT_REBAR with
        // model yolo4 gives modelU YOLO4, which COUNT_REBAR does not contain, so the result is
        // COUNT_BY_YOLO4; COUNT_BY_YOLO5_REBAR with model yolo5 already contains YOLO5 and is
        // returned as is.
        if (type != null && type.startsWith("COUNT_")) {
            val modelU = model?.takeIf { it.isNotEmpty() }?.uppercase(locale)
            if (!modelU.isNullOrEmpty() && !type.contains(modelU)) {
                countType = "COUNT_BY_$model".uppercase(locale)
            }
        }
        // A null type becomes the empty string; a null or empty model leaves the type untouched.
        return countType ?: ""
    }

    /**
     * 获取任务类型对应的一级分类名称
     */
    @JvmStatic
    fun getDisplayName(type: String?): String {
        // Labels the top-level type, not the sub-type: DOC_PDF_WORD maps to DOC and yields 文档转换,
        // and COUNT_PILL maps to COUNT and yields 扫描计数, whereas getTypeLabel alone would give the
        // specific label.
        return getTypeLabel(toBaseType(type))
    }

    /**
     * 获取任务类型对应的一级分类类型
     */
    @JvmStatic
    fun toBaseType(type: String?): String {
        // Matches by string equality, one case per listed sub-type; anything unlisted, including a
        // type that is already top-level, falls to else and is returned unchanged, with null
        // becoming the empty string.
        return when (type) {
            // 文档转换 -> DOC
            TYPE_DOC_PDF_WORD,
            TYPE_DOC_PDF_EXCEL,
            TYPE_DOC_PDF_IMG,
            TYPE_DOC_PDF_PPT,
            TYPE_DOC_WORD_PDF,
            TYPE_DOC_EXCEL_PDF,
            TYPE_DOC_WORD_IMG -> TYPE_DOC
            
            // 计数 -> COUNT
            TYPE_COUNT_REBAR,
            TYPE_COUNT_STEEL_TUBE,
            TYPE_COUNT_BAMBOO_STICK,
            TYPE_COUNT_ROUND_LOG,
            TYPE_COUNT_PILL,
            TYPE_COUNT_PEARL,
            TYPE_COUNT_NUT,
            TYPE_COUNT_BOLT,
            TYPE_COUNT_LUNKOU,
            TYPE_COUNT_BY_YOLO5_REBAR,
            TYPE_COUNT_BY_YOLO4 -> TYPE_COUNT
            
            // 证件 -> CERT
            TYPE_CERT_ID,
            TYPE_CERT_ID2,
            TYPE_CERT_BANK,
            TYPE_CERT_DRIVER,
            TYPE_CERT_HOUSEHOLD,
            TYPE_CERT_VEHICLE,
            TYPE_CERT_BUSINESS -> TYPE_CERT
            
            // 识别 -> RECOG
            TYPE_RECOG_FOOD,
            TYPE_RECOG_LOGO,
            TYPE_RECOG_SCENE,
            TYPE_RECOG_FRUIT,
            TYPE_RECOG_WINE,
            TYPE_RECOG_CURRENCY,
            TYPE_RECOG_LANDMARK -> TYPE_RECOG
            
            // 作业 -> HOMEWORK
            TYPE_HOMEWORK,
            TYPE_HOMEWORK_MATH,
            TYPE_HOMEWORK_EN_1,
            TYPE_HOMEWORK_EN_2,
            TYPE_HOMEWORK_EN_3 -> TYPE_HOMEWORK
            
            // PDF -> DOC
            TYPE_PDF -> TYPE_DOC            
            // 其他已经是一级分类的直接返回
            else -> type ?: ""
        }
    }


    /**
     * 获取任务类型的显示标签
     * 根据任务类型返回对应的中文名称
     */
    @JvmStatic
    fun getTypeLabel(type: String?): String {
        // Sub-types get their own label and top-level types a general one, so the result differs
        // from getDisplayName whenever a sub-type is passed; unlisted types and null fall to else
        // and give the empty string.
        return when (type) {
            // RECOG -> 具体识别类型
            TYPE_RECOG_FOOD -> "菜品识别"
            TYPE_RECOG_LOGO -> "品牌Logo识别"
            TYPE_RECOG_SCENE -> "通用物体识别和场景识别"
            TYPE_RECOG_FRUIT -> "水果识别"
            TYPE_RECOG -> "拍照识物"
            
            // DOC -> 具体文档类型
            TYPE_DOC_PDF_WORD -> "PDF转Word"
            TYPE_DOC_PDF_IMG -> "PDF转图片"
            TYPE_DOC_PDF_EXCEL -> "PDF转Excel"
            TYPE_DOC_PDF_PPT -> "PDF转PPT"
            TYPE_DOC_WORD_PDF -> "Word转PDF"
            TYPE_DOC_WORD_IMG -> "Word转图片"
            TYPE_DOC_EXCEL_PDF -> "Excel转PDF"
            TYPE_DOC -> "文档转换"
            
            // CERT -> 具体证件类型
            TYPE_CERT_ID -> "身份证（正面）"
            TYPE_CERT_ID2 -> "身份证（反面）"
            TYPE_CERT_BANK -> "银行卡"
            TYPE_CERT_DRIVER -> "驾驶证"
            TYPE_CERT_HOUSEHOLD -> "户口本"
            TYPE_CERT_VEHICLE -> "行驶证"
            TYPE_CERT_BUSINESS -> "营业执照"
            TYPE_CERT -> "证件扫描"
            
            // HANDWRITE -> 擦除手写
            TYPE_HANDWRITE -> "擦除手写"
            
            // HOMEWORK -> 具体作业类型
            TYPE_HOMEWORK_EN_1 -> "英语作文批改（小学）"
            TYPE_HOMEWORK_EN_2 -> "英语作文批改（初中）"
            TYPE_HOMEWORK_EN_3 -> "英语作文批改（高中）"
            TYPE_HOMEWORK_MATH -> "数学作业批改"
            TYPE_HOMEWORK -> "作业批改"
            
            // COUNT -> 具体计数类型
            TYPE_COUNT_PILL -> "药丸"
            TYPE_COUNT_PEARL -> "珍珠"
            TYPE_COUNT_NUT -> "螺母"
            TYPE_COUNT_BAMBOO_STICK -> "竹签"
            TYPE_COUNT_ROUND_LOG -> "圆木"
            TYPE_COUNT_STEEL_TUBE -> "钢管"
            TYPE_COUNT_BOLT -> "螺丝"
            TYPE_COUNT_REBAR -> "钢筋"
            TYPE_COUNT_LUNKOU -> "轮扣"
            // Specific counting types are labelled with the counted object alone, while COUNT and
            // the two COUNT_BY_ model types share the general scan-count label.
            TYPE_COUNT_BY_YOLO5_REBAR, TYPE_COUNT, TYPE_COUNT_BY_YOLO4 -> "扫描计数"

            // 一级分类（兜底）
            TYPE_PDF -> "图片转PDF"
            TYPE_AREA -> "面积测量"
            TYPE_ACRE -> "测亩仪"
            TYPE_MEASURE -> "拍照测距"
            TYPE_FILE -> "文件扫描"
            TYPE_WORD -> "文字识别"
            TYPE_TRANS -> "拍照翻译"
            TYPE_WRONG_QUESTION_TIDY,
            TYPE_AUDIO_TRANS,
            TYPE_QUESTION_SEARCH,
            TYPE_WRONG_QUESTION,
            TYPE_PAPER -> ""  // 这些类型不需要标签
            
            else -> ""
        }
    }

    /**
     * Covers PDF and five of the seven DOC_ conversions, leaving out DOC_PDF_IMG and DOC_WORD_IMG;
     * a null type matches none of them and gives false.
     */
    @JvmStatic
    fun isPdfConversion(type: String?): Boolean {
        return type == TYPE_PDF ||
                type == TYPE_DOC_PDF_WORD ||
                type == TYPE_DOC_PDF_EXCEL ||
                type == TYPE_DOC_PDF_PPT ||
                type == TYPE_DOC_WORD_PDF ||
                type == TYPE_DOC_EXCEL_PDF
    }

    fun isCountType(type: String?): Boolean = type != null && type.startsWith("COUNT_")
    fun isQuestionSearch(type: String?): Boolean = type == TYPE_QUESTION_SEARCH
    fun isTrans(type: String?): Boolean = type == TYPE_TRANS
    fun isWrongQuestion(type: String?): Boolean = type == TYPE_WRONG_QUESTION
}
