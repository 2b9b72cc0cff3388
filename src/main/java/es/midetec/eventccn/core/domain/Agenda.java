/*
 * Holds one agenda with its chats grouped by day number, and each day's chats keyed by the chat's
 * unique id. Chats arrive through addChats, which buckets them by DiaryChat.getDayNumber and
 * stamps the agenda id and position. They can also arrive through setChatsAt, which replaces a
 * whole day. Both mark chatsloaded, which findTodayIndex needs before it searches.
 */
package es.midetec.eventccn.core.domain;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

public class Agenda extends BaseDomain {

    private static final long serialVersionUID = -6831880402158506204L;

    public String id;
    public String nombre;
    public String orden_general;
    public int pos;

    public String titulo;

    /**
     * Maps each day number to that day's chats keyed by unique id. Both levels keep insertion
     * order, so days appear in the order first added, not sorted.
     */
    public LinkedHashMap<Integer, LinkedHashMap<String, DiaryChat>> chats = new LinkedHashMap<Integer, LinkedHashMap<String, DiaryChat>>();
    public List<DiaryChat> agenda_chats;
    public boolean chatsloaded;

    /**
     * Returns the day key whose first chat's dia_text starts with today's day of the month as its
     * first space-separated word. For example, on the 7th a day whose first chat reads "7 ..."
     * matches, but "07 ..." does not. It falls back to 1 when nothing matches or chats are not
     * loaded.
     */
    public int findTodayIndex() {
        if (chatsloaded) {
            int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            for (Integer index : chats.keySet()) {
                LinkedHashMap<String, DiaryChat> chatsDay = chats.get(index);
                Object[] chatsDayArray = chatsDay.values().toArray();
                if (chatsDayArray.length > 0) {
                    String[] dayName = ((DiaryChat) chatsDayArray[0]).dia_text.split(" ");
                    if (String.valueOf(today).equals(dayName[0])) {
                        return index;
                    }
                }
            }
        }
        return 1;
    }

    public void setChatsAt(int i, LinkedHashMap<String, DiaryChat> dchats) {
        LinkedHashMap<String, DiaryChat> chatDay;

        if (this.chats.containsKey(i)) {
            chatDay = this.chats.get(i);

            // The existing day map is cleared and refilled in place rather than replaced, so
            // references already held to it see the new contents.
            chatDay.clear();
        } else {
            chatDay = new LinkedHashMap<String, DiaryChat>();
            this.chats.put(i, chatDay);
        }

        for (String key : dchats.keySet()) {
            DiaryChat chat = dchats.get(key);

            // Re-keys by each chat's unique id and ignores the keys in dchats, so chats sharing a
            // unique id collapse to the last one.
            chatDay.put(chat.getUniqueId(), chat);
        }
        chatsloaded = true;
    }

    public void addChats(List<DiaryChat> chats) {
        for (DiaryChat chat : chats) {
            LinkedHashMap<String, DiaryChat> chatDay;
            Integer dayNumber = chat.getDayNumber();

            if (!this.chats.containsKey(dayNumber)) {
                chatDay = new LinkedHashMap<String, DiaryChat>();
                this.chats.put(dayNumber, chatDay);
            } else {
                chatDay = this.chats.get(dayNumber);
            }

            chat.agenda_id = this.id;
            // Position is the day's size before insertion, so positions count from 0 within each
            // day. A chat whose unique id is already present overwrites that entry.
            chat.pos = chatDay.size();
            chatDay.put(chat.getUniqueId(), chat);
        }
        chatsloaded = true;
    }

    public int countDays() {
        if (this.chats == null) {
            return 0;
        } else {
            return this.chats.size();
        }
    }
}
