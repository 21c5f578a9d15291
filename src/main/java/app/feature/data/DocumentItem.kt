package app.feature.data

import com.telrovik.core.dao.RecordEntity
import com.telrovik.core.ui.home.adapter.SelectableItem

/**
 * 文档项（UI 层使用，包一层）
 */
data class DocumentItem(var data: RecordEntity?) : SelectableItem(false)
