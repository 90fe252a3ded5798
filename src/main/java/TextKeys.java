/**
 * Every visible text of the program. A String[] holds one entry per language and a String[][]
 * one array per language, in the order of CCalendarN60.localeCodes: en, da, fr, de, es, it, ru.
 */
public class TextKeys {
    /**
     * calendarLabel, optionsLabel, helpLabel, aboutLabel and exitLabel are the five main-menu
     * items in that order, and JobsTest expects exactly these as the first five texts drawn on the
     * menu. Each per-language array holds seven entries read by language index, so a new language
     * must be added at the same position in every one of them, and in both String[][] tables, or
     * reading that index throws ArrayIndexOutOfBoundsException.
     */
    public static final String[] calendarLabel = {
        "Calendar", "Kalender", "Calendrier", "Kalender", "Calendario", "Calendario", "Календарь" };
    /**
     * Second menu item (index 1); from the top, one DOWN or '8' and then FIRE opens the options
     * screen.
     */
    public static final String[] optionsLabel = {
        "Options", "Indstillinger", "Réglages", "Optionen", "Opciones", "Opzioni", "Настройки" };
    /**
     * Third menu item (index 2), opening the wrapped help text.
     */
    public static final String[] helpLabel = {
        "Help", "Hjælp", "Aide", "Hilfe", "Ayuda", "Aiuto", "Помощь" };
    /**
     * Fourth menu item (index 3); from the first item, two UP presses reach it, because the menu
     * wraps from 0 to 4.
     */
    public static final String[] aboutLabel = {
        "About", "Om", "À propos", "Über", "Acerca de", "Informazioni", "О программе" };
    /**
     * Last menu item (index 4); choosing it opens exitQuestion rather than quitting at once.
     */
    public static final String[] exitLabel = {
        "Exit", "Afslut", "Quitter", "Beenden", "Salir", "Esci", "Выход" };
    public static final String[] selectText = {
        "Select", "Vælg", "Choisir", "Wählen", "Elegir", "Scegli", "Выбор" };
    /**
     * Drawn on the confirm-exit screen; RIGHT_SOFT there returns to the menu and '5' ends the
     * MIDlet.
     */
    public static final String[] exitQuestion = {
        "Exit the calendar?", "Afslut kalenderen?", "Quitter le calendrier ?",
        "Kalender beenden?", "¿Salir del calendario?", "Uscire dal calendario?",
        "Выйти из календаря?" };
    public static final String[] yesLabel = {
        "Yes", "Ja", "Oui", "Ja", "Sí", "Sì", "Да" };
    public static final String[] noLabel = {
        "No", "Nej", "Non", "Nein", "No", "No", "Нет" };
    /**
     * The label of the first options row, drawn with ":" appended and read by language index,
     * which is the raw option minus one; languageNames instead takes the raw option.
     */
    public static final String[] languageLabel = {
        "Language", "Sprog", "Langue", "Sprache", "Idioma", "Lingua", "Язык" };
    /**
     * The label of the second options row, under which weekdayNames are coloured by whether each
     * day is enabled.
     */
    public static final String[] weekdaysLabel = {
        "Weekdays", "Ugedage", "Jours", "Wochentage", "Días", "Giorni", "Дни недели" };
    public static final String[] saveLabel = {
        "Save", "Gem", "Enregistrer", "Speichern", "Guardar", "Salva", "Сохранить" };
    public static final String[] backLabel = {
        "Back", "Tilbage", "Retour", "Zurück", "Atrás", "Indietro", "Назад" };

    /**
     * A "\n" starts a new paragraph. The About screen wraps the text into lines whose ends keep
     * their spaces, so joining every line that ends in a space with the next and breaking after
     * the others must give the text back, as JobsTest checks for the Italian entry.
     */
    public static final String[] aboutText = {
        "Month calendar for the phone.\nEvents, appointments and notes for every day, "
            + "day markers and a background for each month, all kept on the phone.",
        "Månedskalender til telefonen.\nBegivenheder, aftaler og notater for hver dag, "
            + "dagsmarkeringer og en baggrund for hver måned, alt gemt på telefonen.",
        "Calendrier mensuel pour le téléphone.\nÉvénements, rendez-vous et mémos pour chaque "
            + "jour, marques de jour et un fond pour chaque mois, le tout gardé sur le téléphone.",
        "Monatskalender für das Telefon.\nEreignisse, Termine und Notizen für jeden Tag, "
            + "Tagesmarken und ein Hintergrund für jeden Monat, alles auf dem Telefon gespeichert.",
        "Calendario mensual para el teléfono.\nEventos, citas y notas para cada día, marcas "
            + "de día y un fondo para cada mes, todo guardado en el teléfono.",
        "Calendario mensile per il telefono.\nEventi, appuntamenti e note per ogni giorno, "
            + "segni sui giorni e uno sfondo per ogni mese, tutto salvato sul telefono.",
        "Календарь на месяц для телефона.\nСобытия, встречи и заметки на каждый день, "
            + "отметки дней и фон для каждого месяца, всё хранится в телефоне." };

    /**
     * Wrapped like aboutText, each line under 156 px in the small bold proportional font and
     * possibly broken after a hyphen; the help screen shows nine lines per page and scrolls the
     * rest. The text names the keys of every screen, so a change of key handling needs the
     * matching change in all seven entries.
     */
    public static final String[] helpText = {
        "Menu: Up/Down or 2/8 choose, Select or 5 opens.\n"
            + "Month: the arrows move by day and week, into the next or previous month. "
            + "1 and 3 change the month. 0 marks the day (0 to 3 marks). 7 and 9 change "
            + "the background. * shows the table. Select opens the day, Menu goes back.\n"
            + "Day: Up/Down choose a row. Select on Event, Appointment or Note adds one. "
            + "On an entry Left/Right choose Edit or Delete, Select does it. Back returns "
            + "to the month.\n"
            + "Forms: OK saves, Cancel leaves. An event repeats once, weekly, monthly or "
            + "yearly and may have an icon. An appointment has a start and an end.\n"
            + "Options: Up/Down choose a row, Select changes the language. On the weekdays "
            + "Left/Right or 4/6 choose a day, Select marks it. Back saves.",
        "Menu: Op/Ned eller 2/8 vælger, Vælg eller 5 åbner.\n"
            + "Måned: pilene flytter en dag og en uge, ind i næste eller forrige måned. "
            + "1 og 3 skifter måned. 0 markerer dagen (0 til 3 mærker). 7 og 9 skifter "
            + "baggrund. * viser tabellen. Vælg åbner dagen, Hovedmenu går tilbage.\n"
            + "Dag: Op/Ned vælger en række. Vælg på Begivenhed, Aftale eller Notat tilføjer en. "
            + "På en post vælger Venstre/Højre Rediger eller Slet, Vælg udfører det. "
            + "Tilbage går til måneden.\n"
            + "Formularer: Godkend gemmer, Annuller lukker. En begivenhed gentages én gang, "
            + "ugentligt, månedligt eller årligt og kan have et ikon. En aftale har start og "
            + "slut.\n"
            + "Indstillinger: Op/Ned vælger en række, Vælg skifter sprog. På ugedagene vælger "
            + "Venstre/Højre eller 4/6 en dag, Vælg markerer den. Tilbage gemmer.",
        "Menu : Haut/Bas ou 2/8 choisissent, Choisir ou 5 ouvre.\n"
            + "Mois : les flèches avancent d'un jour ou d'une semaine, vers le mois suivant "
            + "ou précédent. 1 et 3 changent de mois. 0 marque le jour (0 à 3 marques). "
            + "7 et 9 changent le fond. * montre la table. Choisir ouvre le jour, Accueil "
            + "revient au menu.\n"
            + "Jour : Haut/Bas choisissent une ligne. Choisir sur Événement, Rendez-vous ou "
            + "Mémo en ajoute un. Sur une entrée, Gauche/Droite choisissent Modifier ou "
            + "Supprimer, Choisir l'exécute. Retour revient au mois.\n"
            + "Formulaires : Valider enregistre, Annuler quitte. Un événement se répète une "
            + "fois, chaque semaine, chaque mois ou chaque année et peut avoir une icône. "
            + "Un rendez-vous a un début et une fin.\n"
            + "Réglages : Haut/Bas choisissent une ligne, Choisir change la langue. Sur les "
            + "jours, Gauche/Droite ou 4/6 choisissent un jour, Choisir le marque. Retour "
            + "enregistre.",
        "Menü: Auf/Ab oder 2/8 wählen, Wählen oder 5 öffnet.\n"
            + "Monat: die Pfeile gehen einen Tag oder eine Woche weiter, auch in den nächsten "
            + "oder vorigen Monat. 1 und 3 wechseln den Monat. 0 markiert den Tag (0 bis 3 "
            + "Marken). 7 und 9 wechseln den Hintergrund. * zeigt die Tabelle. Wählen öffnet "
            + "den Tag, Menü geht zurück.\n"
            + "Tag: Auf/Ab wählen eine Zeile. Wählen auf Ereignis, Termin oder Notiz fügt "
            + "einen Eintrag hinzu. Auf einem Eintrag wählen Links/Rechts Ändern oder Löschen, "
            + "Wählen führt es aus. Zurück geht zum Monat.\n"
            + "Formulare: Übernehmen speichert, Abbrechen verlässt. Ein Ereignis gilt einmal, "
            + "wöchentlich, monatlich oder jährlich und kann ein Symbol haben. Ein Termin hat "
            + "Beginn und Ende.\n"
            + "Optionen: Auf/Ab wählen eine Zeile, Wählen wechselt die Sprache. Bei den "
            + "Wochentagen wählen Links/Rechts oder 4/6 einen Tag, Wählen markiert ihn. "
            + "Zurück speichert.",
        "Menú: Arriba/Abajo o 2/8 eligen, Elegir o 5 abre.\n"
            + "Mes: las flechas avanzan un día o una semana, hasta el mes siguiente o el "
            + "anterior. 1 y 3 cambian de mes. 0 marca el día (de 0 a 3 marcas). 7 y 9 "
            + "cambian el fondo. * muestra la tabla. Elegir abre el día, Menú vuelve.\n"
            + "Día: Arriba/Abajo eligen una fila. Elegir sobre Evento, Cita o Nota añade uno. "
            + "Sobre una entrada, Izquierda/Derecha eligen Editar o Borrar, Elegir lo hace. "
            + "Atrás vuelve al mes.\n"
            + "Formularios: Aceptar guarda, Cancelar sale. Un evento se repite una vez, cada "
            + "semana, cada mes o cada año y puede tener un icono. Una cita tiene inicio y fin.\n"
            + "Opciones: Arriba/Abajo eligen una fila, Elegir cambia el idioma. En los días, "
            + "Izquierda/Derecha o 4/6 eligen un día, Elegir lo marca. Atrás guarda.",
        "Menù: Su/Giù o 2/8 scelgono, Scegli o 5 apre.\n"
            + "Mese: le frecce si spostano di un giorno o di una settimana, anche nel mese "
            + "seguente o precedente. 1 e 3 cambiano mese. 0 segna il giorno (da 0 a 3 segni). "
            + "7 e 9 cambiano lo sfondo. * mostra la tabella. Scegli apre il giorno, Menù "
            + "torna indietro.\n"
            + "Giorno: Su/Giù scelgono una riga. Scegli su Evento, Appuntamento o Nota ne "
            + "aggiunge uno. Su una voce Sinistra/Destra scelgono Modifica o Elimina, Scegli "
            + "lo esegue. Indietro torna al mese.\n"
            + "Moduli: Conferma salva, Annulla esce. Un evento si ripete una volta, ogni "
            + "settimana, ogni mese o ogni anno e può avere un'icona. Un appuntamento ha "
            + "inizio e fine.\n"
            + "Opzioni: Su/Giù scelgono una riga, Scegli cambia la lingua. Sui giorni "
            + "Sinistra/Destra o 4/6 scelgono un giorno, Scegli lo segna. Indietro salva.",
        "Меню: Вверх/Вниз или 2/8 выбирают, Выбор или 5 открывает.\n"
            + "Месяц: стрелки переходят на день или неделю, и в следующий или прошлый месяц. "
            + "1 и 3 меняют месяц. 0 отмечает день (от 0 до 3 отметок). 7 и 9 меняют фон. "
            + "* показывает таблицу. Выбор открывает день, Меню возвращает.\n"
            + "День: Вверх/Вниз выбирают строку. Выбор на Событие, Встреча или Заметка "
            + "добавляет запись. На записи Влево/Вправо выбирают Изменить или Удалить, Выбор "
            + "выполняет. Назад возвращает к месяцу.\n"
            + "Формы: Готово сохраняет, Отмена закрывает. Событие бывает однократно, "
            + "еженедельно, ежемесячно или ежегодно и может иметь значок. У встречи есть "
            + "начало и конец.\n"
            + "Настройки: Вверх/Вниз выбирают строку, Выбор меняет язык. На днях недели "
            + "Влево/Вправо или 4/6 выбирают день, Выбор отмечает его. Назад сохраняет." };

    /**
     * Appended with ":" it labels the note text field, and unchanged it is the third add row of
     * the day list, under which saved notes are listed; a language change relabels the field at
     * once.
     */
    public static final String[] NOTE = {
        "Note", "Notat", "Mémo", "Notiz", "Nota", "Nota", "Заметка" };
    /**
     * OK and CANCEL label the commands of the event, appointment and note forms: OK saves the
     * entry, CANCEL leaves the form.
     */
    public static final String[] OK = {
        "OK", "Godkend", "Valider", "Übernehmen", "Aceptar", "Conferma", "Готово" };
    public static final String[] CANCEL = {
        "Cancel", "Annuller", "Annuler", "Abbrechen", "Cancelar", "Annulla", "Отмена" };
    /**
     * The first add row of the day list; FIRE on it opens the event form, and saved events are
     * listed right under it.
     */
    public static final String[] EVENT = {
        "Event", "Begivenhed", "Événement", "Ereignis", "Evento", "Evento", "Событие" };
    /**
     * Appended with ":" it labels the repeat choice of the event form.
     */
    public static final String[] EVENT_TYPE = {
        "Repeat", "Gentag", "Répétition", "Wiederholung", "Repetir", "Ripeti", "Повтор" };
    /**
     * ONCE, WEEKLY, MONTHLY and YEARLY name the repeat kinds; JobsTest picks index 1 of the repeat
     * choice, expects a weekly repeat into the next month, and finds 1 stored in byte 6 of the
     * entry.
     */
    public static final String[] ONCE = {
        "Once", "Én gang", "Une fois", "Einmal", "Una vez", "Una volta", "Однократно" };
    public static final String[] WEEKLY = {
        "Weekly", "Ugentlig", "Chaque semaine", "Wöchentlich", "Cada semana", "Ogni settimana",
        "Еженедельно" };
    public static final String[] MONTHLY = {
        "Monthly", "Månedlig", "Chaque mois", "Monatlich", "Cada mes", "Ogni mese", "Ежемесячно" };
    public static final String[] YEARLY = {
        "Yearly", "Årlig", "Chaque année", "Jährlich", "Cada año", "Ogni anno", "Ежегодно" };
    /**
     * The label of the icon choice of the event form, whose selected index JobsTest finds stored
     * in byte 7 of the entry.
     */
    public static final String[] EVENT_ICON = {
        "Icon", "Ikon", "Icône", "Symbol", "Icono", "Icona", "Значок" };
    public static final String[] NO_ICON = {
        "No icon", "Intet ikon", "Aucune icône", "Kein Symbol", "Sin icono", "Nessuna icona",
        "Без значка" };
    /**
     * The second add row of the day list and, appended with ":", the label of the appointment text
     * field.
     */
    public static final String[] APPOINTMENT = {
        "Appointment", "Aftale", "Rendez-vous", "Termin", "Cita", "Appuntamento", "Встреча" };
    /**
     * START and END label the two time fields of an appointment; the day list shows them as "09:00
     * - 10:30" before the text.
     */
    public static final String[] START = {
        "Start", "Fra", "Début", "Beginn", "Inicio", "Inizio", "Начало" };
    public static final String[] END = {
        "End", "Til", "Fin", "Ende", "Fin", "Fine", "Конец" };
    public static final String[] TIME_ERROR = {
        "The end is before the start", "Slut ligger før start", "La fin précède le début",
        "Das Ende liegt vor dem Beginn", "El fin es anterior al inicio",
        "La fine precede l'inizio", "Конец раньше начала" };
    /**
     * Drawn as a soft-key label in the month view, where the right soft key returns to the main
     * menu; the table view draws no text.
     */
    public static final String[] MENU = {
        "Menu", "Hovedmenu", "Accueil", "Menü", "Menú", "Menù", "Меню" };
    /**
     * EDIT and DELETE are the two actions on an entry row of the day list; Edit is chosen first,
     * so one LEFT or RIGHT press moves to Delete and FIRE then runs it.
     */
    public static final String[] EDIT = {
        "Edit", "Rediger", "Modifier", "Ändern", "Editar", "Modifica", "Изменить" };
    public static final String[] DELETE = {
        "Delete", "Slet", "Supprimer", "Löschen", "Borrar", "Elimina", "Удалить" };
    public static final String[] ADD = {
        "Add", "Tilføj", "Ajouter", "Hinzufügen", "Añadir", "Aggiungi", "Добавить" };

    /** Short names, Sunday first (column 0 is Calendar.SUNDAY). */
    public static final String[][] weekdayNames = {
        { "Su", "Mo", "Tu", "We", "Th", "Fr", "Sa" },
        { "Sø", "Ma", "Ti", "On", "To", "Fr", "Lø" },
        { "Di", "Lu", "Ma", "Me", "Je", "Ve", "Sa" },
        { "So", "Mo", "Di", "Mi", "Do", "Fr", "Sa" },
        { "Do", "Lu", "Ma", "Mi", "Ju", "Vi", "Sá" },
        { "Do", "Lu", "Ma", "Me", "Gi", "Ve", "Sa" },
        { "Вс", "Пн", "Вт", "Ср", "Чт", "Пт", "Сб" } };
    /**
     * Twelve names per language, indexed by the 0-based Calendar.MONTH value; the month view title
     * is name and year, and the day list and form titles put the day before it, e.g. "12 " + name
     * + " " + year.
     */
    public static final String[][] MONTHS = {
        { "January", "February", "March", "April", "May", "June", "July", "August",
          "September", "October", "November", "December" },
        { "Januar", "Februar", "Marts", "April", "Maj", "Juni", "Juli", "August",
          "September", "Oktober", "November", "December" },
        { "Janvier", "Février", "Mars", "Avril", "Mai", "Juin", "Juillet", "Août",
          "Septembre", "Octobre", "Novembre", "Décembre" },
        { "Januar", "Februar", "März", "April", "Mai", "Juni", "Juli", "August",
          "September", "Oktober", "November", "Dezember" },
        { "Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio", "Agosto",
          "Septiembre", "Octubre", "Noviembre", "Diciembre" },
        { "Gennaio", "Febbraio", "Marzo", "Aprile", "Maggio", "Giugno", "Luglio", "Agosto",
          "Settembre", "Ottobre", "Novembre", "Dicembre" },
        { "Январь", "Февраль", "Март", "Апрель", "Май", "Июнь", "Июль", "Август",
          "Сентябрь", "Октябрь", "Ноябрь", "Декабрь" } };

    /** Indexed by the raw language option: 0 follows the phone, then the languages above. */
    public static final String[] languageNames = {
        "Phone's language", "English", "Dansk", "Français", "Deutsch", "Español", "Italiano",
        "Русский" };
}
