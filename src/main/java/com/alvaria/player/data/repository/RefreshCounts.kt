/*
 * Re-imports a source with the import matching its type, returning the counts per content kind.
 */
package com.alvaria.player.data.repository

import com.alvaria.player.data.db.SourceEntity
import com.alvaria.player.data.model.ContentKind
import com.alvaria.player.data.model.SourceType

internal class RefreshCounts(
    private val source: SourceEntity,
    private val repository: SourceRepository,
) {
    /**
     * With no else branch, a new SourceType stops compiling here until handled.
     */
    suspend operator fun invoke(): Map<ContentKind, Int> = when (source.type) {
        SourceType.M3U_URL -> repository.importM3uUrl(source)
        SourceType.M3U_FILE -> repository.importM3uFile(source)
        SourceType.XTREAM -> repository.importXtream(source)
    }
}
