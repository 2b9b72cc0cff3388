/*
 * Serializable data holder for a speaker's profile and contact details, plus chats keyed by each
 * chat's unique id in insertion order. addChats numbers the given chats from 1 in list order and
 * marks chatsloaded. When the same chat objects are shared with an Agenda, this overwrites any pos
 * set earlier by Agenda.addChats.
 */
package es.midetec.eventccn.core.domain;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class Speaker extends BaseDomain { 
    
	private static final long serialVersionUID = 6330069530415640143L;
	public String id;
	public String nombre;
	public String empresa;
	public String posicion;
	public String imagen;
	public String descripcion;
	public String email;
	public String twitter;
    public String web;
    public String telefono;
    public String type;
    public int pos;
    public boolean chatsloaded;

    public HashMap<String, DiaryChat> chats = new LinkedHashMap<String, DiaryChat>();

    public void addChats(List<DiaryChat> chats) {
        int pos = 1;

        for (DiaryChat chat : chats) {
            chat.pos = pos ++;
            this.chats.put(chat.getUniqueId(), chat);
        }
        this.chatsloaded = true;
    }

}
