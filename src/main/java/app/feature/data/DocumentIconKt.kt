/*
 * Picks the drawable shown for a document group from its feature name and type code. Name keywords
 * are tried first, top to bottom, and the type code is only looked at when the name is null, empty
 * or holds none of them. The type lookup ends in a default icon, so a drawable from the listed set
 * is always returned.
 */
package app.feature.data

import com.telrovik.R

/**
 * Both arguments may be null: a null name skips step 1 and a null type falls to the default, e.g.
 * resolveIcon(null, null) gives ic_group_default and resolveIcon("AUDIO_CUT", null) gives
 * ic_group_ypjj.
 */
fun resolveIcon(type: String?, name: String?): Int {
    var iconRes = 0

    // 1. 名称优先
    if (!name.isNullOrEmpty()) {
        // Substring match, first branch wins: a name holding both "文字识别" and "文本翻译" gets
        // ic_group_wzsb from the earlier branch, and "音频转文字" anywhere in a name yields
        // ic_group_ypzwz whatever the type.
        iconRes = when {
            name.contains("录音转文字") -> R.drawable.ic_group_lyzwz
            name.contains("文字转语音") -> R.drawable.ic_group_wzzyy
            name.contains("变声器") -> R.drawable.ic_group_bsq
            name.contains("音频转文字") -> R.drawable.ic_group_ypzwz
            name.contains("同声传译") -> R.drawable.ic_group_tscy
            name.contains("录音翻译") -> R.drawable.ic_group_lyfy
            name.contains("人声分离") -> R.drawable.ic_group_rsfl
            name.contains("音频倒放") -> R.drawable.ic_group_ypdf
            name.contains("音频压缩") -> R.drawable.ic_group_ypys
            name.contains("格式转换") -> R.drawable.ic_group_gszh
            name.contains("音频剪辑") -> R.drawable.ic_group_ypjj
            name.contains("淡入淡出") -> R.drawable.ic_group_drdc
            name.contains("变速变调") -> R.drawable.ic_group_bsbd
            name.contains("图片转语音") -> R.drawable.ic_group_tpzyy
            name.contains("文件扫描") -> R.drawable.ic_group_wjsm
            name.contains("动物识别") -> R.drawable.ic_group_dwsb
            name.contains("植物识别") -> R.drawable.ic_group_zwsb
            name.contains("拍照翻译") -> R.drawable.ic_group_pzfy
            // This keyword and the other two-character ones, "证件" and "擦除", match any name
            // containing them, as long as no earlier branch matched first.
            name.contains("面积") -> R.drawable.ic_group_mjcl
            name.contains("证件") -> R.drawable.ic_group_zjsm
            name.contains("文字识别") -> R.drawable.ic_group_wzsb
            name.contains("作业批改") -> R.drawable.ic_group_zypg
            name.contains("文档转换") -> R.drawable.ic_group_wdzh
            name.contains("拍照识物") -> R.drawable.ic_group_pzsw
            name.contains("擦除") -> R.drawable.ic_group_ccsx
            name.contains("文本翻译") -> R.drawable.ic_group_wbfy
            else -> 0
        }
    }

    // 2. type 兜底
    if (iconRes == 0) {
        // Reached when no keyword matched, because iconRes is still 0. This is an exact,
        // case-sensitive match on the type string, and many codes share icons: every DOC_* and
        // HOMEWORK* code, plus DOC and PDF, uses ic_group_zypg, and most RECOG_* codes use
        // ic_group_pzsw. An unknown or null type gets ic_group_default.
        iconRes = when (type) {
            "AUDIO_TO_TEXT" -> R.drawable.ic_group_ypzwz
            "RECOG_ANIMAL_REAL" -> R.drawable.ic_group_dwsb
            "HANDWRITE" -> R.drawable.ic_group_ccsx
            "RECORD_TO_TEXT" -> R.drawable.ic_group_lyzwz
            "RECOG_CURRENCY" -> R.drawable.ic_group_pzsw
            "AUDIO_CUT" -> R.drawable.ic_group_ypjj
            "RECOG_FRUIT" -> R.drawable.ic_group_pzsw
            "RECOG_SCENE" -> R.drawable.ic_group_pzsw
            "AUDIO_FORMAT" -> R.drawable.ic_group_gszh
            "AUDIO_INVERT" -> R.drawable.ic_group_ypdf
            "TEXT_TO_AUDIO" -> R.drawable.ic_group_wzzyy
            "CERT_VEHICLE" -> R.drawable.ic_group_zjsm
            "AUDIO_SPEED" -> R.drawable.ic_group_bsbd
            "AUDIO_TRANS" -> R.drawable.ic_group_lyfy
            "AUDIO_SEPARATOR_HUMAN" -> R.drawable.ic_group_rsfl
            "AUDIO_SEPARATOR_MUSIC" -> R.drawable.ic_group_rsfl
            "DOC_PDF_WORD" -> R.drawable.ic_group_zypg
            "AUDIO_CHANGER" -> R.drawable.ic_group_bsq
            "HOMEWORK_EN_1" -> R.drawable.ic_group_zypg
            "HOMEWORK_EN_2" -> R.drawable.ic_group_zypg
            "HOMEWORK_EN_3" -> R.drawable.ic_group_zypg
            "HOMEWORK_MATH" -> R.drawable.ic_group_zypg
            "DOC" -> R.drawable.ic_group_zypg
            "PDF" -> R.drawable.ic_group_zypg
            "AREA" -> R.drawable.ic_group_mjcl
            "CERT" -> R.drawable.ic_group_zjsm
            "FILE" -> R.drawable.ic_group_wjsm
            "WORD" -> R.drawable.ic_group_wzsb
            "RECOG_PLANT_REAL" -> R.drawable.ic_group_zwsb
            "CERT_ID2" -> R.drawable.ic_group_zjsm
            "AUDIO_SEPARATOR" -> R.drawable.ic_group_rsfl
            "RECOG" -> R.drawable.ic_group_pzsw
            "TRANS" -> R.drawable.ic_group_pzfy
            "HOMEWORK" -> R.drawable.ic_group_zypg
            "DOC_WORD_IMG" -> R.drawable.ic_group_zypg
            "DOC_WORD_PDF" -> R.drawable.ic_group_zypg
            "RECOG_LANDMARK" -> R.drawable.ic_group_pzsw
            "RECOG_FOOD" -> R.drawable.ic_group_pzsw
            "RECOG_LOGO" -> R.drawable.ic_group_pzsw
            "RECOG_WINE" -> R.drawable.ic_group_pzsw
            "RECORD_TRANS" -> R.drawable.ic_group_tscy
            "CERT_HOUSEHOLD" -> R.drawable.ic_group_zjsm
            "CERT_BUSINESS" -> R.drawable.ic_group_zjsm
            "DOC_PDF_IMG" -> R.drawable.ic_group_zypg
            "DOC_PDF_PPT" -> R.drawable.ic_group_zypg
            "IMAGE_TO_AUDIO" -> R.drawable.ic_group_tpzyy
            "CERT_ID" -> R.drawable.ic_group_zjsm
            "CERT_BANK" -> R.drawable.ic_group_zjsm
            "DOC_EXCEL_PDF" -> R.drawable.ic_group_zypg
            "DOC_PDF_EXCEL" -> R.drawable.ic_group_zypg
            "AUDIO_FADE" -> R.drawable.ic_group_drdc
            "CERT_DRIVER" -> R.drawable.ic_group_zjsm
            "AUDIO_COMPRESS" -> R.drawable.ic_group_ypys

            else -> R.drawable.ic_group_default
        }
    }

    // A name match outranks the type: the name "变声器" with type "AUDIO_CUT" returns ic_group_bsq,
    // not ic_group_ypjj. ic_group_wdzh can only come from the name step, as no type maps to it.
    return iconRes
}
