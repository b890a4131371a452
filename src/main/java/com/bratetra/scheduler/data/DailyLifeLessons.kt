/*
 * Holds the fixed list of daily life lessons and an index of them by category. The index is built
 * from the list once, when the object is first accessed, so both views always hold the same
 * entries. Nothing here changes at runtime; callers read the list for order by number and the map
 * to show lessons grouped under each category.
 */
package com.bratetra.scheduler.data

object DailyLifeLessons {

    /**
     * Seven lessons, listed in ascending number from 1 to 7. Lookups elsewhere in this object go
     * by category, never by number, so the number field is only carried along for display.
     */
    val all: List<DailyLifeLesson> = listOf(
        DailyLifeLesson(
            number = 1,
            category = LifeLessonCategory.MYSEL,
            title = "Tvoj život patrí tebe.",
            shortText = "Iba ty môžeš zmeniť svoju cestu.",
            longText = "Iba ty môžeš zmeniť svoju cestu. Očakávaj menej od ostatných a viac od seba.",
        ),
        DailyLifeLesson(
            number = 2,
            category = LifeLessonCategory.DUSA,
            title = "Každý v niečo verí.",
            shortText = "Nájdi vlastnú cestu k zmyslu a duchovnému životu.",
            longText = "Aj ateisti vkladajú dôveru do myšlienok, hodnôt alebo princípov. Nájdi vlastnú cestu k zmyslu a duchovnému životu.",
        ),
        DailyLifeLesson(
            number = 3,
            category = LifeLessonCategory.MYSEL,
            title = "Za každú cenu sa vyhýbaj bezcieľnemu sledovaniu zlých správ.",
            shortText = "Chráň svoju pozornosť a čas.",
            longText = "Oberá ťa o sústredenie, vyčerpáva energiu a nenápadne ti berie čas.",
        ),
        DailyLifeLesson(
            number = 4,
            category = LifeLessonCategory.TELO,
            title = "Usmievaj sa viac.",
            shortText = "Aj malé chvíle sú dôležité.",
            longText = "Pravdepodobne sa usmievaš menej, než si život zaslúži. Aj malé chvíle sú dôležité.",
        ),
        DailyLifeLesson(
            number = 5,
            category = LifeLessonCategory.DUSA,
            title = "Šír lásku.",
            shortText = "Energia, ktorú dávaš, sa často vracia.",
            longText = "Láska plodí ďalšiu lásku. Energia, ktorú dávaš, sa často vracia.",
        ),
        DailyLifeLesson(
            number = 6,
            category = LifeLessonCategory.MYSEL,
            title = "Tvorenie je vývoj.",
            shortText = "Buduj, nenič.",
            longText = "Tvorenie posúva život vpred. Ničenie ho vracia späť.",
        ),
        DailyLifeLesson(
            number = 7,
            category = LifeLessonCategory.DUSA,
            title = "Nájdi svoj zmysel života.",
            shortText = "Objav ho alebo vytvor niečo, pre čo sa oplatí žiť.",
            longText = "Každý potrebuje zmysel. Žiadne dva nie sú rovnaké. Objav ten svoj - alebo vytvor niečo, pre čo sa oplatí žiť.",
        ),
    )

    /**
     * Must stay declared after all, because object properties initialize top to bottom.
     * associateWith gives every enum entry a key, even one with no lessons, in enum order, and
     * filter keeps the order of all. So TELO maps to [4], DUSA to [2, 5, 7] and MYSEL to [1, 3,
     * 6].
     */
    val byCategory: Map<LifeLessonCategory, List<DailyLifeLesson>> =
        LifeLessonCategory.entries.associateWith { category ->
            all.filter { it.category == category }
        }
}
