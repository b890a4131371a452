package com.bratetra.scheduler.data

@Suppress("unused")
class AppPrefsSaveNoteEntriesComparator<T> : Comparator<T> {
    /**
     * Arguments are swapped, so the most recently updated note sorts first.
     */
    override fun compare(a: T, b: T): Int =
        compareValues((b as NoteEntry).updatedAtMillis, (a as NoteEntry).updatedAtMillis)
}
