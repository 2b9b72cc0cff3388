/*
 * Describes one agenda session with its room, day and time text, plus the speakers taking part,
 * keyed by speaker id. getUniqueId supplies the key that Agenda and Speaker use to store chats.
 * getDayNumber turns dia_id into the day key Agenda groups by. addSpeakers fills the speakers map
 * and numbers the speakers from 1.
 */
package es.midetec.eventccn.core.domain;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class DiaryChat extends BaseDomain {

    private static final long serialVersionUID = -7633675160866879833L;

    public String id;
    public String id_unique;
    public String orden;
    public String titulo;
    public String descripcion_corta;
    public String room_id_selector;
    public String dia_id;
    public String dia_text;
    public String hora_texto_start;
    public String hora_texto_end;
    public String activa;
    public String imagen;
    public String speaker_to_check;
    public String descripcion;
    public String sala_id;
    public String room_orden_general;
    public String sala_nombre;
    public String room_descrip_corta;
    public String room_map_id;
    public String room_campus;
    public String entrada_map;
    public String room_placemark;
    public String room_imagen;
    public String room_descripcion;
    public String ponente_id;
    /**
     * Declared as HashMap but built as LinkedHashMap, so speakers iterate in insertion order.
     * clone shares this map rather than copying it.
     */
    public HashMap<String, Speaker> speakers = new LinkedHashMap<String, Speaker>();

    public String agenda_id;
    public String agenda_titulo;


    /**
     * Position within a day or a speaker's list, set by Agenda.addChats counting from 0 or by
     * Speaker.addChats counting from 1.
     */
    public int pos;

    public boolean speakersloaded;


    public String getUniqueId() {
        return id_unique;
    }

    /**
     * Copies fields one by one into a new chat. speakers is the same map object, so changes to the
     * copy's speakers show in the original. pos is not copied and stays 0 in the copy.
     */
    @Override
    public DiaryChat clone() {
        DiaryChat chat = new DiaryChat();

        chat.id = this.id;
        chat.id_unique = this.id_unique;
        chat.orden = this.orden;
        chat.titulo = this.titulo;
        chat.descripcion_corta = this.descripcion_corta;
        chat.room_id_selector = this.room_id_selector;
        chat.dia_id = this.dia_id;
        chat.dia_text = this.dia_text;
        chat.hora_texto_start = this.hora_texto_start;
        chat.hora_texto_end = this.hora_texto_end;
        chat.activa = this.activa;
        chat.imagen = this.imagen;
        chat.speaker_to_check = this.speaker_to_check;
        chat.descripcion = this.descripcion;
        chat.sala_id = this.sala_id;
        chat.room_orden_general = this.room_orden_general;
        chat.sala_nombre = this.sala_nombre;
        chat.room_descrip_corta = this.room_descrip_corta;
        chat.room_map_id = this.room_map_id;
        chat.room_campus = this.room_campus;
        chat.entrada_map = this.entrada_map;
        chat.room_placemark = this.room_placemark;
        chat.room_imagen = this.room_imagen;
        chat.room_descripcion = this.room_descripcion;
        chat.ponente_id = this.ponente_id;
        chat.speakers = this.speakers;
        chat.speakersloaded = this.speakersloaded;
        chat.agenda_id = this.agenda_id;
        chat.agenda_titulo = this.agenda_titulo;

        return chat;
    }

    /**
     * Reads the day as the text after the first space when dia_id contains one, else as the whole
     * of dia_id, parsed in base 10. For example, "day 12" gives 12, "3" gives 3 and "day x" gives
     * 0. Null, empty or unparsable values give 0, which Agenda.addChats then uses as a day key
     * like any other.
     */
    public int getDayNumber() {
        int dayNumber = 0;

        if (this.dia_id != null && !this.dia_id.isEmpty()) {
            int spacePos = this.dia_id.indexOf(" ");
            if (spacePos != -1) {
                String dayString = this.dia_id.substring(spacePos + 1);
                try {
                    dayNumber = Integer.parseInt(dayString, 10);
                } catch (Exception e) {
                    // not a number: day stays 0
                }
            } else {
                try {
                    dayNumber = Integer.parseInt(this.dia_id, 10);
                } catch (Exception e) {
                    // not a number: day stays 0
                }
            }
        }
        return dayNumber;
    }

    /**
     * Numbers speakers from 1 in list order and keys them by id. A repeated id replaces the
     * earlier entry, but the LinkedHashMap keeps that key at its first insertion place.
     */
    public void addSpeakers(List<Speaker> speakers) {
        int i = 1;
        for(Speaker speaker:speakers) {
            speaker.pos = i ++;
            this.speakers.put(speaker.id, speaker);
        }
        speakersloaded = true;
    }
}
