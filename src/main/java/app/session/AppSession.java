package app.session;

import app.service.ServiceManager;

import es.midetec.eventccn.App;
import es.midetec.eventccn.core.domain.Agenda;
import es.midetec.eventccn.core.domain.BaseConfig;
import es.midetec.eventccn.core.domain.DiaryChat;
import es.midetec.eventccn.core.domain.QuestionCaptcha;
import es.midetec.eventccn.core.domain.Speaker;
import es.midetec.eventccn.core.domain.Sponsor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;
import java.util.function.Function;

/**
 * What the user has open: the app config, the agenda, and the chat, speaker and sponsor picked in
 * a list. The detail pagers open on the picked item and move it as the user swipes; positions are
 * places in the ServiceManager's current lists.
 */
public class AppSession {

    public BaseConfig config;
    public Agenda currentAgenda;
    public DiaryChat selectedChat;
    public Speaker selectedSpeaker;
    public Sponsor selectedSponsor;
    /**
     * Only used to pick a captcha question.
     */
    public final Random random = new Random();

    /**
     * Sets the app config whose appId is the given code.
     */
    public void setCode(String code) {
        // Replaces the whole config, so every field other than appId starts from BaseConfig's
        // defaults.
        config = new BaseConfig();
        config.appId = code;
    }

    public BaseConfig getConfig() {
        return config;
    }

    public Agenda getCurrentAgenda() {
        return currentAgenda;
    }

    public void setCurrentAgenda(Agenda agenda) {
        currentAgenda = agenda;
    }

    public void setSelectedChat(DiaryChat chat) {
        selectedChat = chat;
    }

    public void setSelectedSpeaker(Speaker speaker) {
        selectedSpeaker = speaker;
    }

    public void setSelectedSponsor(Sponsor sponsor) {
        selectedSponsor = sponsor;
    }

    //region chats of one day of an agenda

    public List<DiaryChat> getChats(String agendaId, int day) {
        // A missing map gives an empty list, so the count is 0 and any get throws.
        LinkedHashMap<String, DiaryChat> chats = App.getService(ServiceManager.class).getChatMap(config.appId, agendaId, day);
        return chats == null ? new ArrayList<DiaryChat>() : new ArrayList<>(chats.values());
    }

    public DiaryChat getChat(String agendaId, int position, int day) {
        // The list is rebuilt on every call, so positions refer to the map's current contents; an
        // out-of-range position throws IndexOutOfBoundsException.
        return getChats(agendaId, day).get(position);
    }

    public int getChatCount(String agendaId, int day) {
        return getChats(agendaId, day).size();
    }

    public int getChatPosition(String agendaId, int day) {
        // Gives 0 when the selected chat is not in this day's list.
        return positionOf(getChats(agendaId, day), selectedChat, DiaryChat::getUniqueId);
    }

    public void setChatPosition(String agendaId, int position, int day) {
        selectedChat = getChat(agendaId, position, day);
    }

    //endregion

    //region speakers and the chats of the opened speaker

    public List<Speaker> getSpeakers() {
        return new ArrayList<>(App.getService(ServiceManager.class).getSpeakers(config.appId).values());
    }

    public Speaker getSpeaker(int position) {
        return getSpeakers().get(position);
    }

    public int getSpeakerCount() {
        return getSpeakers().size();
    }

    public int getSelectedSpeakerPosition() {
        return positionOf(getSpeakers(), selectedSpeaker, speaker -> speaker.id);
    }

    public void setSelectedSpeakerPosition(int position) {
        selectedSpeaker = getSpeaker(position);
    }

    /**
     * The opened speaker's chats, from the ServiceManager's copy of that speaker when it has one.
     */
    public List<DiaryChat> getSpeakerChats() {
        // Needs selectedSpeaker to be set before any speaker-chat method is called.
        Speaker speaker = App.getService(ServiceManager.class).getSpeaker(selectedSpeaker.id, config.appId);
        return new ArrayList<>((speaker != null ? speaker : selectedSpeaker).chats.values());
    }

    public DiaryChat getSpeakerChat(int position) {
        return getSpeakerChats().get(position);
    }

    public int getSpeakerChatCount() {
        return getSpeakerChats().size();
    }

    public int getSpeakerChatPosition() {
        return positionOf(getSpeakerChats(), selectedChat, DiaryChat::getUniqueId);
    }

    public void setSpeakerChatPosition(int position) {
        selectedChat = getSpeakerChat(position);
    }

    //endregion

    //region sponsors

    public List<Sponsor> getSponsors() {
        return new ArrayList<>(App.getService(ServiceManager.class).getSponsors(config.appId).values());
    }

    public Sponsor getSponsor(int position) {
        return getSponsors().get(position);
    }

    public int getSponsorCount() {
        return getSponsors().size();
    }

    public int getSelectedSponsorPosition() {
        return positionOf(getSponsors(), selectedSponsor, sponsor -> sponsor.id);
    }

    public void setSelectedSponsorPosition(int position) {
        selectedSponsor = getSponsor(position);
    }

    //endregion

    /**
     * One of the captcha questions, picked at random.
     */
    public QuestionCaptcha getCaptcha() {
        List<QuestionCaptcha> captchas = App.getService(ServiceManager.class).getCaptchas(config.appId);
        // Needs at least one captcha, since nextInt(0) throws IllegalArgumentException.
        return captchas.get(random.nextInt(captchas.size()));
    }

    /**
     * Place of the item with the same id as the selected one, or 0 when there is none.
     */
    public static <T> int positionOf(Collection<T> items, T selected, Function<T, String> id) {
        // Ids are compared with equals, so every item must have a non-null id. With duplicate ids
        // the first match wins. For ids [a, b, c] with b selected, the result is 1.
        int position = 0;
        for (T item : items) {
            // A null selection never matches, so the result is 0.
            if (selected != null && id.apply(item).equals(id.apply(selected))) {
                return position;
            }
            position++;
        }
        return 0;
    }
}
