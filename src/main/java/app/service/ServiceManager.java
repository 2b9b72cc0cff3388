/*
 * Keeps the app's in-memory cache of event data (agendas with per-day chats, speakers, sponsors,
 * rooms, banners, answers, surveys, info and the API token) and decides for each load whether to
 * fetch or answer from that cache. Each load method registers the caller's Handler under a fresh
 * UUID. It then either enqueues an Intent on ApiService or runs a local RequestTask. Server
 * replies come back through dispatchResponse, which runs processResponse to parse the JSON by
 * command name and merge it into the shared maps, then sends one Message to the waiting Handler
 * and removes it; RequestTask results reach the Handler the same way through deliverResult. The
 * user's own agenda sits in agendas under key "-1", is rebuilt from AgendaStorage by
 * loadMyAgendaChats and saved after each change, so public agendas and their chats should be
 * loaded before it.
 */
package app.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import app.parser.AgendasResponse;
import app.parser.AnswersResponse;
import app.parser.BannersResponse;
import app.parser.ChatSpeakersResponse;
import app.parser.DiaryChatsResponse;
import app.parser.FullAgendasResponse;
import app.parser.InfoResponse;
import app.parser.RoomsResponse;
import app.parser.SpeakerChatsResponse;
import app.parser.SpeakersResponse;
import app.parser.SponsorsResponse;
import app.parser.SurveysResponse;
import app.parser.TokenResponse;

import app.net.ServerResponse;
import app.device.AgendaStorage;
import app.device.SecurityChecker;
import app.crash.CrashHandler;
import app.session.HandlerHolder;
import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import es.midetec.eventccn.App;
import es.midetec.eventccn.R;
import es.midetec.eventccn.core.Configuration;
import es.midetec.eventccn.core.domain.Agenda;
import es.midetec.eventccn.core.domain.Answer;
import es.midetec.eventccn.core.domain.Banner;
import es.midetec.eventccn.core.domain.DiaryChat;
import es.midetec.eventccn.core.domain.Info;
import es.midetec.eventccn.core.domain.Question;
import es.midetec.eventccn.core.domain.QuestionCaptcha;
import es.midetec.eventccn.core.domain.QuestionResult;
import es.midetec.eventccn.core.domain.Sala;
import es.midetec.eventccn.core.domain.Speaker;
import es.midetec.eventccn.core.domain.Sponsor;
import es.midetec.eventccn.core.domain.Survey;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import ru.lazard.tamperingprotection.TamperingProtection;

public final class ServiceManager
{
	/**
	 * One-shot handlers keyed by request id: load methods put them here, and dispatchResponse or
	 * deliverResult sends them one Message and then removes them.
	 */
	public Map<UUID,Handler> handlers;
	/**
	 * Each sendQuestion reply that parses is appended here, whether or not it reports an error;
	 * getLastQuestionResult reads the newest entry.
	 */
	public List<QuestionResult> questionResults;
	/**
	 * Stays null until getCaptchas first runs; after that it holds the parsed raw resource, or an
	 * empty list if reading failed.
	 */
	public LinkedList<QuestionCaptcha> captchas;
	public LinkedHashMap<String, Speaker> speakers;
	/**
	 * Public agendas keyed by id in sorted order, plus the user's own agenda under "-1" once
	 * loadMyAgendaChats has built it.
	 */
	public LinkedHashMap<String, Agenda> agendas;
	public LinkedHashMap<String, Sponsor> sponsors;
	public LinkedHashMap<String, Sala> rooms;
	public LinkedHashMap<String, Answer> answers;
	public LinkedHashMap<String, Banner> banners;
	public Info info;
	/**
	 * Filled by getEncuestas replies, keyed by the reply's params; only the first survey of a
	 * reply is kept.
	 */
	public Map<String,Survey> surveys;
	/**
	 * Set from getSecurityToken replies and cleared by checkSecurity when its check fails.
	 */
	public String securityToken;
	/**
	 * Starts at construction time and moves to five minutes after each token is received.
	 */
	public Date tokenExpiration;

	public ServiceManager()
	{
		// captchas, info and securityToken start null; every collection below starts empty so the
		// cache tests in the load methods can call containsKey or isEmpty without null checks.
		App.getLogger().log(ServiceManager.class, "ServiceManager creado");
		tokenExpiration = new Date();
		speakers = new LinkedHashMap<>();
		sponsors = new LinkedHashMap<>();
		agendas = new LinkedHashMap<>();
		handlers = new ArrayMap<>();
		surveys = new ArrayMap<>();
		banners =  new LinkedHashMap<>();
		questionResults = new ArrayList<>();
		rooms = new LinkedHashMap<>();
		answers = new LinkedHashMap<>();
	}

	//region peticiones

	public void loadChatSpeakers(final String baseconfigCode, int dayPos, final String chatCode, Context activity, HandlerHolder holder, boolean force)
	{
		App.getLogger().log(ServiceManager.class, "Tratando de cargar speakers de chat: " + chatCode);
		// A fresh id ties this request to one handler; if neither holder nor activity supplies a
		// Handler, nothing is registered and the later result finds no one to notify.
		UUID rId = UUID.randomUUID();
		if(holder != null)
			handlers.put(rId, holder.getHandler());
		else if(activity instanceof HandlerHolder)
			handlers.put(rId, ((HandlerHolder) activity).getHandler());
		// getChat searches only public agendas and returns null on a miss, so an unknown chat
		// takes the cache path and nothing is fetched unless force is set.
		DiaryChat chat = getChat(dayPos, chatCode, baseconfigCode);
		// The cache path is taken when not forced and the chat is unknown or already has its
		// speakers. Otherwise the chat code asked for is put in the Intent, cached or not.
		if(!force && (chat == null || chat.speakersloaded))
			new RequestTask(rId, false).execute("getChatSpeakers");
		else
		{
			Intent findIntent = new Intent(activity, ApiService.class);
			findIntent.setAction("getChatSpeakers");
			findIntent.putExtra("uuid", rId);
			findIntent.putExtra("id", chatCode);
			// The day position travels as a decimal string, e.g. 3 becomes "3".
			findIntent.putExtra("dia_id", String.valueOf(dayPos));
			findIntent.putExtra("lastSegment", "ponentesPonencia");
			App.getService(ApiService.class).enqueue(findIntent);
		}
	}

	public void loadAgendaChatsByDay(final String baseconfigCode, Context activity, HandlerHolder holder, String agendaCode, String dayCode, boolean force)
	{
		App.getLogger().log(ServiceManager.class,"Tratando de cargar salas1 para el museo: " + baseconfigCode);
		UUID rId = UUID.randomUUID();
		if(holder != null)
			handlers.put(rId, holder.getHandler());
		else if(activity instanceof HandlerHolder)
			handlers.put(rId, ((HandlerHolder) activity).getHandler());
		// An agenda that is not cached, or whose chatsloaded flag is set, takes the cache path,
		// which only notifies the handler and leaves the cache as it is.
		if(!force && (getAgenda(agendaCode, baseconfigCode) == null || getAgenda(agendaCode, baseconfigCode).chatsloaded))
			new RequestTask(rId, false).execute("getAgendaChatsByDay");
		else
		{
			Intent findIntent = new Intent(activity, ApiService.class);
			findIntent.setAction("getAgendaChatsByDay");
			findIntent.putExtra("uuid", rId);
			findIntent.putExtra("dia_id", dayCode);
			findIntent.putExtra("id", agendaCode);
			findIntent.putExtra("lastSegment", "agenda_por_dia");
			App.getService(ApiService.class).enqueue(findIntent);
		}
	}

	public void loadFullAgendas(String baseconfigCode, Context activity, HandlerHolder holder)
	{
		App.getLogger().log(ServiceManager.class,"Tratando de cargar cafeterías para el museo: " + baseconfigCode);
		UUID rId = UUID.randomUUID();
		if(holder != null)
			handlers.put(rId, holder.getHandler());
		else if(activity instanceof HandlerHolder)
			handlers.put(rId, ((HandlerHolder) activity).getHandler());
		// There is no cache test, so every call fetches; the reply in processResponse also starts
		// one forced loadAgendaChats per agenda.
		Intent findIntent = new Intent(activity, ApiService.class);
		findIntent.setAction("getFullAgendas");
		findIntent.putExtra("uuid", rId);
		findIntent.putExtra("lastSegment", "agendas");
		App.getService(ApiService.class).enqueue(findIntent);
	}

	public void loadInfo(String baseconfigCode, Context activity, HandlerHolder holder, boolean force)
	{
		App.getLogger().log(ServiceManager.class, "Tratando de cargar obras para el museo: " + baseconfigCode);
		UUID rId = UUID.randomUUID();
		if(holder != null)
			handlers.put(rId, holder.getHandler());
		else if(activity instanceof HandlerHolder)
			handlers.put(rId, ((HandlerHolder) activity).getHandler());
		// The cache path needs info to be set; a reply with empty data leaves info null, so the
		// next unforced call fetches again.
		if(!force && info != null)
			new RequestTask(rId, false).execute("getInfo");
		else
		{
			Intent findIntent = new Intent(activity, ApiService.class);
			findIntent.setAction("getInfo");
			findIntent.putExtra("uuid", rId);
			findIntent.putExtra("lastSegment", "info");
			App.getService(ApiService.class).enqueue(findIntent);
		}
	}

	public void loadMyAgendaChats(String baseconfigCode, Context activity, HandlerHolder holder, boolean force)
	{
		App.getLogger().log(ServiceManager.class,"Tratando de cargar myagenda obras de sala: " + baseconfigCode);
		UUID rId = UUID.randomUUID();
		if(holder != null)
			handlers.put(rId, holder.getHandler());
		else if(activity instanceof HandlerHolder)
			handlers.put(rId, ((HandlerHolder) activity).getHandler());
		// This request never reaches ApiService: the task builds the "-1" agenda in the background
		// from AgendaStorage, keeping only saved chats still found in loaded public agendas.
		new RequestTask(rId, false).execute("getMyAgenda", baseconfigCode);
	}

	public void loadRooms(String baseconfigCode, Context activity, HandlerHolder holder)
	{
		App.getLogger().log(ServiceManager.class,"Tratando de cargar salas1 para el museo: " + baseconfigCode);
		UUID rId = UUID.randomUUID();
		if(holder != null)
			handlers.put(rId, holder.getHandler());
		else if(activity instanceof HandlerHolder)
			handlers.put(rId, ((HandlerHolder) activity).getHandler());
		// There is no cache test; processResponse clears rooms on each reply before refilling it.
		Intent findIntent = new Intent(activity, ApiService.class);
		findIntent.setAction("getSalas");
		findIntent.putExtra("uuid", rId);
		findIntent.putExtra("lastSegment", "salas");
		App.getService(ApiService.class).enqueue(findIntent);
	}

	public void checkSecurity(final String baseconfigCode, final Context activity, HandlerHolder holder)
	{
		// Long.parseLong throws NumberFormatException if the string resource is not a decimal
		// number, and nothing in this method catches it.
		long crc = Long.parseLong(App.getService(App.class).getString(R.string.dex_crc));

		TamperingProtection tProtection = new TamperingProtection(activity);
		tProtection.i(crc);
		tProtection.l("com.android.vending");
		tProtection.j("es.midetec.eventccn");
		tProtection.k("F9:73:A0:E5:35:7A:23:0D:EF:24:DE:38:62:02:F7:B1");
		tProtection.h(false);
		tProtection.g(false);
		UUID rId = UUID.randomUUID();
		if(holder != null)
			handlers.put(rId, holder.getHandler());
		else if(activity instanceof HandlerHolder)
			handlers.put(rId, ((HandlerHolder) activity).getHandler());
		// When the check returns false the stored token is dropped, so getToken returns null until
		// a new getSecurityToken reply arrives.
		if(!tProtection.m())
			securityToken = null;
		// Built with reportResult false, so the handler gets arg1 = 1 whichever way the check
		// went; the outcome is visible only through getToken.
		new RequestTask(rId, false).execute("getCheckSecurity");
	}

	public void loadSystemSecurity(String baseconfigCode, Context activity, HandlerHolder holder)
	{
		SecurityChecker sChecker = App.getService(SecurityChecker.class);
		App.getLogger().log(ServiceManager.class, String.format("Tratando de cargar system security: %b %b %b %b %b", sChecker.debuggable, sChecker.installedFromStore, sChecker.emulatorChecked, sChecker.signatureValid, sChecker.initialized));
		UUID rId = UUID.randomUUID();
		if(holder != null)
			handlers.put(rId, holder.getHandler());
		else if(activity instanceof HandlerHolder)
			handlers.put(rId, ((HandlerHolder) activity).getHandler());
		// reportResult is true when any of the five SecurityChecker flags is false, and
		// deliverResult turns that into arg1 = 0. For example, debuggable false with the other
		// four true gives arg1 = 0, and all five true gives 1.
		new RequestTask(rId, !sChecker.debuggable || !sChecker.installedFromStore || !sChecker.emulatorChecked || !sChecker.signatureValid || !sChecker.initialized).execute("getSystemSecurity");
	}

	public void loadSecurityToken(String baseconfigCode, Context activity, HandlerHolder holder)
	{
		App.getLogger().log(ServiceManager.class, "Tratando de cargar token para el museo: " + baseconfigCode);
		UUID rId = UUID.randomUUID();
		if(holder != null)
			handlers.put(rId, holder.getHandler());
		else if(activity instanceof HandlerHolder)
			handlers.put(rId, ((HandlerHolder) activity).getHandler());
		// There is no cache or expiry test here, so each call fetches a new token regardless of
		// tokenExpiration.
		Intent findIntent = new Intent(activity, ApiService.class);
		findIntent.setAction("getSecurityToken");
		findIntent.putExtra("uuid", rId);
		findIntent.putExtra("lastSegment", "get_token");
		App.getService(ApiService.class).enqueue(findIntent);
	}

	public void loadSpeakerChats(final String baseconfigCode, final String speakerCode, Context activity, HandlerHolder holder, boolean force)
	{
		App.getLogger().log(ServiceManager.class, "Tratando de cargar chatsloaded de obra: " + speakerCode);
		UUID rId = UUID.randomUUID();
		if(holder != null)
			handlers.put(rId, holder.getHandler());
		else if(activity instanceof HandlerHolder)
			handlers.put(rId, ((HandlerHolder) activity).getHandler());
		// The rule matches loadAgendaChatsByDay: an unknown speaker or one with chatsloaded set
		// takes the cache path, and only force or an uncached chat list reaches the network.
		if(!force && (getSpeaker(speakerCode, baseconfigCode) == null || getSpeaker(speakerCode, baseconfigCode).chatsloaded))
			new RequestTask(rId, false).execute("getSpeakerChats");
		else
		{
			Intent findIntent = new Intent(activity, ApiService.class);
			findIntent.setAction("getSpeakerChats");
			findIntent.putExtra("uuid", rId);
			findIntent.putExtra("id", speakerCode);
			findIntent.putExtra("lastSegment", "ponente_chats");
			App.getService(ApiService.class).enqueue(findIntent);
		}
	}

	public void loadSpeakers(String baseconfigCode, Context activity, HandlerHolder holder, boolean force)
	{
		App.getLogger().log(ServiceManager.class,"Tratando de cargar obras para el museo: " + baseconfigCode);
		UUID rId = UUID.randomUUID();
		if(holder != null)
			handlers.put(rId, holder.getHandler());
		else if(activity instanceof HandlerHolder)
			handlers.put(rId, ((HandlerHolder) activity).getHandler());
		// The cache path is taken only when speakers holds an entry under baseconfigCode;
		// otherwise the list is fetched.
		if(!force && speakers.containsKey(baseconfigCode))
			new RequestTask(rId, false).execute("getSpeakers");
		else
		{
			Intent findIntent = new Intent(activity, ApiService.class);
			findIntent.setAction("getSpeakers");
			findIntent.putExtra("uuid", rId);
			findIntent.putExtra("lastSegment", "ponentes");
			App.getService(ApiService.class).enqueue(findIntent);
		}
	}

	public void loadSponsors(String baseconfigCode, Context activity, HandlerHolder holder, boolean force)
	{
		App.getLogger().log(ServiceManager.class,"Tratando de cargar sponsors guiadas para el museo: " + baseconfigCode);
		UUID rId = UUID.randomUUID();
		if(holder != null)
			handlers.put(rId, holder.getHandler());
		else if(activity instanceof HandlerHolder)
			handlers.put(rId, ((HandlerHolder) activity).getHandler());
		// The cache test looks up baseconfigCode as a key in sponsors, the same way loadSpeakers
		// does.
		if(!force && sponsors.containsKey(baseconfigCode))
			new RequestTask(rId, false).execute("getSponsors");
		else
		{
			Intent findIntent = new Intent(activity, ApiService.class);
			findIntent.setAction("getSponsors");
			findIntent.putExtra("uuid", rId);
			findIntent.putExtra("lastSegment", "patrocinadores");
			App.getService(ApiService.class).enqueue(findIntent);
		}
	}

	public void loadSurveys(String baseconfigCode, Context activity, HandlerHolder holder, boolean force)
	{
		App.getLogger().log(ServiceManager.class,"Tratando de cargar cafeterías para el museo: " + baseconfigCode);
		UUID rId = UUID.randomUUID();
		if(holder != null)
			handlers.put(rId, holder.getHandler());
		else if(activity instanceof HandlerHolder)
			handlers.put(rId, ((HandlerHolder) activity).getHandler());
		// The cache test looks for a survey stored under baseconfigCode; replies store the survey
		// under the response params.
		if(!force && surveys.containsKey(baseconfigCode))
			new RequestTask(rId, false).execute("getEncuestas");
		else
		{
			Intent findIntent = new Intent(activity, ApiService.class);
			findIntent.setAction("getEncuestas");
			findIntent.putExtra("uuid", rId);
			findIntent.putExtra("lastSegment", "encuesta");
			App.getService(ApiService.class).enqueue(findIntent);
		}
	}

	/**
	 * Recibe una respuesta del ApiService y la procesa en el dominio
	 * @param response respuesta del servidor
	 * @return <code>true</code> si la respuesta fue procesada correctamente
	 */
	//region dominio

	public final boolean processResponse(ServerResponse response)
	{
		// Empty JSON skips parsing and returns false, but dispatchResponse still notifies the
		// handler, with arg1 = 0.
		if(!response.json.equals(""))
		{
            // The substitution runs on the raw text before any branch parses it, so every command
            // sees the same replaced JSON.
            response.json = response.json.replace("u0092", "u0027");
			try
			{
				// The branches that use contains are tested first and accept any command that
				// includes the name; the later ones need an exact match, so a new command
				// containing an earlier name would be routed to that earlier branch.
				if(response.command.contains("getSecurityToken"))
				{
					TokenResponse tResponse = TokenResponse.fromJson(response.json);
					// An empty data list throws here; the catch below returns false and the
					// previous token and expiry stay as they were.
					securityToken = tResponse.data.get(0).token;
					Calendar dateWithAddedMinutes = Calendar.getInstance();
					// Expiry is five minutes after receipt, e.g. a token received at 10:00 expires
					// at 10:05.
					dateWithAddedMinutes.add(Calendar.MINUTE, 5);
					tokenExpiration = dateWithAddedMinutes.getTime();
					App.getLogger().log(ServiceManager.class, "Token obtenido");
					return true;
				}
				else if(response.command.contains("getFullAgendas"))
				{
					FullAgendasResponse fas = FullAgendasResponse.fromJson(response.json);
					List<Agenda> os = fas.data;
					String agendaCode = response.params;
					// putAll below merges, so agendas missing from this reply stay in the map.
					if(agendas.containsKey(agendaCode))
						agendas.remove(agendaCode);
					// Sorts ascending by numeric orden_general, with a missing or non-numeric
					// value counting as 10000, so "1", "x", "2" order as 1, 2, x; Collections.sort
					// is stable, so ties keep server order.
					Collections.sort(os, new Comparator<Agenda>()
					{
						@Override
						public int compare(Agenda agenda, Agenda agenda1)
						{
							int one = 10000;
							int other = 10000;
							try
							{
								one = Integer.parseInt(agenda.orden_general);
							}
							catch(NumberFormatException ignored)
							{
							}
							try
							{
								other = Integer.parseInt(agenda1.orden_general);
							}
							catch(NumberFormatException ignored)
							{
							}
							if(one < other)
								return -1;
							if(one > other)
								return 1;
							return 0;
						}
					});
					LinkedHashMap<String, Agenda> aux3 = new LinkedHashMap<>();
					int pos = 1;
					for (Agenda a : os)
					{
						// Positions are 1-based and follow the sorted order.
						a.pos = pos++;
						aux3.put(a.id, a);
						if(a.agenda_chats != null)
						{
							// Chats inside each agenda use the same numeric ordering on orden,
							// with 10000 for values that do not parse.
							Collections.sort(a.agenda_chats, new Comparator<DiaryChat>()
							{
								@Override
								public int compare(DiaryChat diaryChat, DiaryChat diaryChat1)
								{
									int one = 10000;
									int other = 10000;
									try
									{
										one = Integer.parseInt(diaryChat.orden);
									}
									catch(NumberFormatException ignored)
									{
									}
									try
									{
										other = Integer.parseInt(diaryChat1.orden);
									}
									catch(NumberFormatException ignored)
									{
									}
									if(one < other)
										return -1;
									if(one > other)
										return 1;
									return 0;
								}
							});

							a.addChats(a.agenda_chats);
							// The raw list is dropped once addChats has taken the chats, so a
							// later pass over this agenda does not add them again.
							a.agenda_chats = null;
						}
					}
					App.getLogger().log(ServiceManager.class, "Full agendas obtenidas para el museo, " + response.params + ": " + os.size());
					agendas.putAll(aux3);
					// force is true, so each agenda in the reply triggers its own network request
					// for its chats.
					for(Agenda a : aux3.values())
						loadAgendaChats("NO_CODE", App.getService(App.class).getApplicationContext(), null, a.id, true);
					return true;
				}
				else if(response.command.contains("getChatSpeakers"))
				{
					List<Speaker> os = ChatSpeakersResponse.fromJson(response.json).data;
					// params hold the chat id and day position separated by a comma, e.g. "42,3";
					// a missing or non-numeric second part throws and is caught below, returning
					// false.
					String[] chatDay = response.params.split(",");
					int dayCode = Integer.parseInt(chatDay[1]);
					// Sorting only changes the order in which addSpeakers receives the speakers.
					Collections.sort(os, new Comparator<Speaker>()
					{
						@Override
						public int compare(Speaker speaker, Speaker speaker1)
						{
							String other = speaker.empresa;
							if(other == null)
								other = "";
							String other2 = speaker1.empresa;
							if(other2 == null)
								other2 = "";
							// Speakers are ordered by empresa only, case-insensitively, with null
							// treated as "".
							return other.compareToIgnoreCase(other2);
						}
					});
					LinkedHashMap<String, Speaker> aux = new LinkedHashMap<>();
					int pos = 1;
					for (Speaker a : os)
					{
						a.pos = pos++;
						aux.put(a.id, a);
					}
					App.getLogger().log(ServiceManager.class, "Speakers obtenidos para el chat, " + response.params + ": " + os.size());
					// On a miss the speakers are logged and discarded, yet the branch still
					// returns true.
					DiaryChat chat = getChat(dayCode, chatDay[0], null);
					if(chat == null)
						App.getLogger().log(ServiceManager.class, "Detalle de chat no encontrada en carga de speakers del chat: [Chatid: " + chatDay[0] + "] [Dia: " + chatDay[1] + "]");
					else
						chat.addSpeakers(os);
					return true;
				}
				else if(response.command.contains("getAgendaChatsByDay"))
				{
					List<DiaryChat> os = DiaryChatsResponse.fromJson(response.json).data;
					String[] agendaDay = response.params.split(",");
					int dayCode = Integer.parseInt(agendaDay[1]);
					// Orders by dia_id and, on equal days, by hora_texto_start, compared as
					// case-insensitive text with null as "", so day "10" sorts before "9".
					Collections.sort(os, new Comparator<DiaryChat>()
					{
						@Override
						public int compare(DiaryChat chat, DiaryChat chat1)
						{
							String one = chat.dia_id;
							String other = chat1.dia_id;
							if(Objects.equals(one, other))
							{
								one = chat.hora_texto_start;
								other = chat1.hora_texto_start;
							}
							if(one == null)
								one = "";
							if(other == null)
								other = "";
							return one.compareToIgnoreCase(other);
						}
					});
					LinkedHashMap<String, DiaryChat> aux = new LinkedHashMap<>();
					int pos = 1;
					for (DiaryChat a : os)
					{
						// Each chat gets the agenda id from params; sortAndSaveChats later parses
						// this field as an int.
						a.agenda_id = agendaDay[0];
						a.pos = pos++;
						// Keyed by getUniqueId, which getChatInAgenda looks up with the chat code.
						aux.put(a.getUniqueId(), a);
					}
					App.getLogger().log(ServiceManager.class, "Obras az obtenidas para el museo, " + response.params + ": " + os.size());
					Agenda agenda = agendas.get(agendaDay[0]);
					// The agenda must already be cached; otherwise the NullPointerException is
					// caught below and the method returns false without storing the chats.
					agenda.setChatsAt(dayCode, aux);
					return true;
				}
				else if(response.command.contains("getChatsAgenda"))
				{
					List<DiaryChat> os = DiaryChatsResponse.fromJson(response.json).data;
					String[] agendaDay = response.params.split(",");
					String agendaCode = agendaDay[0];
					Collections.sort(os, new Comparator<DiaryChat>()
					{
						@Override
						public int compare(DiaryChat chat, DiaryChat chat1)
						{
							String one = chat.dia_id;
							String other = chat1.dia_id;
							if(Objects.equals(one, other))
							{
								one = chat.hora_texto_start;
								other = chat1.hora_texto_start;
							}
							if(one == null)
								one = "";
							if(other == null)
								other = "";
							return one.compareToIgnoreCase(other);
						}
					});
					App.getLogger().log(ServiceManager.class, "Obras az obtenidas para el museo, " + response.params + ": " + os.size());
					Agenda agenda = agendas.get(agendaCode);
					// Unlike getAgendaChatsByDay, this branch sets neither pos nor agenda_id
					// before handing the sorted list to addChats.
					agenda.addChats(os);
					return true;
				}
				else if(response.command.equals("getSpeakers"))
				{
					// From here on, commands must match exactly.
					List<Speaker> os = SpeakersResponse.fromJson(response.json).data;
					if(speakers.containsKey(response.params))
						speakers.remove(response.params);
					// Orders by nombre case-insensitively, with null names as "".
					Collections.sort(os, new Comparator<Speaker>()
					{
						@Override
						public int compare(Speaker o1, Speaker o2)
						{
							String one = o1.nombre;
							String other = o2.nombre;

							if(one == null)
								one = "";
							if(other == null)
								other = "";
							return one.compareToIgnoreCase(other);
						}
					});
					LinkedHashMap<String, Speaker> aux = new LinkedHashMap<>();
					int pos = 1;
					for (Speaker a : os)
					{
						a.pos = pos++;
						aux.put(a.id, a);
					}
					App.getLogger().log(ServiceManager.class, "Obras populares obtenidas para el museo, " + response.params + ": " + os.size());
					// Speakers with the same id are replaced, and others already cached are kept.
					speakers.putAll(aux);
					return true;
				}
				else if(response.command.equals("getSpeakerChats"))
				{
					List<DiaryChat> os = SpeakerChatsResponse.fromJson(response.json).data;
					// The first part of params is used for both lookups below; the second part
					// only appears in log lines.
					final String[] baseconfigSpeaker = response.params.split(",");
					// Groups chats by the hash of sala_nombre, then by numeric orden (10000 if not
					// a number), so rooms follow hash order, not alphabetical order; a null
					// sala_nombre throws and ends in false.
					Collections.sort(os, new Comparator<DiaryChat>()
					{
						@Override
						public int compare(DiaryChat chat, DiaryChat chat1)
						{
							int one = chat.sala_nombre.hashCode();
							int other = chat1.sala_nombre.hashCode();
							if(one == other)
							{
								one = 10000;
								other = 10000;
								try
								{
									one = Integer.parseInt(chat.orden);
								}
								catch(NumberFormatException ignored)
								{
								}
								try
								{
									other = Integer.parseInt(chat1.orden);
								}
								catch(NumberFormatException ignored)
								{
								}
							}
							if(one < other)
								return -1;
							if(one > other)
								return 1;
							return 0;
						}
					});
					if(!speakers.containsKey(baseconfigSpeaker[0]))
					{
						App.getLogger().log(ServiceManager.class,"Detalle de obra obtenido sin haber recuperado las obras del museo: [BaseConfig: "+baseconfigSpeaker[0]+"] [Speaker: "+baseconfigSpeaker[1]+"]");
					}
					else
					{
						Speaker speaker = getSpeaker(baseconfigSpeaker[0], null);
						if(speaker == null)
							App.getLogger().log(ServiceManager.class,"Detalle de obra no encontrada en precarga de obras del museo: [BaseConfig: "+baseconfigSpeaker[0]+"] [Speaker: "+baseconfigSpeaker[1]+"]");
						else if(os.size() == 0)
							App.getLogger().log(ServiceManager.class,"Error obteniendo chatsloaded de obra, resultado vacío: [BaseConfig: "+baseconfigSpeaker[0]+"] [Speaker: "+baseconfigSpeaker[1]+"]");
						else
							speaker.addChats(os);
					}
					return true;
				}
				else if(response.command.equals("getSponsors"))
				{
					List<Sponsor> os = SponsorsResponse.fromJson(response.json).data;
					if(sponsors.containsKey(response.params))
						sponsors.remove(response.params);
					// Sponsors keep the server's order, numbered from 1.
					LinkedHashMap<String, Sponsor> aux = new LinkedHashMap<>();
					int pos = 1;
					for (Sponsor a : os)
					{
						a.pos = pos++;
						aux.put(a.id, a);
					}
					App.getLogger().log(ServiceManager.class, "Visitas guiadas te proponemos obtenidas para el museo, " + response.params + ": " + os.size());
					sponsors.putAll(aux);
					return true;
				}
				else if(response.command.equals("getAgendas"))
				{
					List<Agenda> os = AgendasResponse.fromJson(response.json).data;
					// The user's agenda is captured before anything is removed and then put back,
					// so reloading public agendas keeps "-1"; LinkedHashMap.putAll keeps an
					// existing key's position.
					Agenda myAgenda = getAgenda("-1",response.params);
					if(agendas.containsKey(response.params))
						agendas.remove(response.params);
					Collections.sort(os, new Comparator<Agenda>()
					{
						@Override
						public int compare(Agenda agenda, Agenda agenda1)
						{
							// An orden_general that is not a number sorts as 10000, as in getFullAgendas.
							int one = 10000;
							int other = 10000;
							try
							{
								one = Integer.parseInt(agenda.orden_general);
							}
							catch(NumberFormatException ignored)
							{
							}
							try
							{
								other = Integer.parseInt(agenda1.orden_general);
							}
							catch(NumberFormatException ignored)
							{
							}
							if(one < other)
								return -1;
							if(one > other)
								return 1;
							return 0;
						}
					});
					LinkedHashMap<String, Agenda> aux = new LinkedHashMap<>();
					int pos = 1;
					for (Agenda a : os)
					{
						a.pos = pos++;
						aux.put(a.id, a);
					}
					if(myAgenda != null)
						aux.put("-1", myAgenda);
					agendas.putAll(aux);
					App.getLogger().log(ServiceManager.class, "Visitas guiadas te proponemos obtenidas para el museo, " + response.params + ": " + os.size());
					return true;
				}
				else if(response.command.equals("getEncuestas"))
				{
					List<Survey> os = SurveysResponse.fromJson(response.json).data;
					if(surveys.containsKey(response.params))
						surveys.remove(response.params);
					App.getLogger().log(ServiceManager.class, "Visitas guiadas te proponemos obtenidas para el museo, " + response.params + ": " + os.size());
					// Only the first survey of the reply is stored, under the reply's params.
					if(os.size() > 0)
						surveys.put(response.params, os.get(0));
					else
						App.getLogger().log(ServiceManager.class, "Error obteniendo chatsloaded de obra, resultado vacío museo, " + response.params);
					return true;
				}
				else if(response.command.equals("getInfo"))
				{
					List<Info> os = InfoResponse.fromJson(response.json).data;
					// Reset first so an empty reply leaves info null rather than stale.
					info = null;
					if(!os.isEmpty())
						info = os.get(0);
					return true;
				}
				else if(response.command.equals("getBanners"))
				{
					List<Banner> os = BannersResponse.fromJson(response.json).data;
					// Banners are replaced as a whole and numbered from 1 in server order.
					banners.clear();
					LinkedHashMap<String, Banner> aux = new LinkedHashMap<>();
					int pos = 1;
					for (Banner a : os)
					{
						a.pos = pos++;
						aux.put(a.id, a);
					}
					App.getLogger().log(ServiceManager.class, "Banners obtenidos para el museo, " + response.params + ": " + os.size());
					banners.putAll(aux);
					return true;
				}
				else if(response.command.equals("getAnswers"))
				{
					List<Answer> os = AnswersResponse.fromJson(response.json).data;
					// Answers are replaced as a whole, keep server order and get no position.
					answers.clear();
					LinkedHashMap<String, Answer> aux = new LinkedHashMap<>();
					for (Answer a : os)
					{
						aux.put(a.id, a);
					}
					App.getLogger().log(ServiceManager.class, "Answers obtenidas para el museo, " + response.params + ": " + os.size());
					answers.putAll(aux);
					return true;
				}
				else if(response.command.equals("sendQuestion"))
				{
					QuestionResult q = QuestionResult.fromJson(response.json);
					questionResults.add(q);
					App.getLogger().log(ServiceManager.class, "pregunta respondida, " + q.toString());
					// The result is recorded even when it reports an error; the return value
					// follows its error flag.
					return !q.error;
				}
				else if(response.command.contains("getSalas"))
				{
					List<Sala> os = RoomsResponse.fromJson(response.json).data;
					if(!rooms.isEmpty())
						rooms.clear();
					// Same ordering as getSpeakerChats: hash of sala_nombre first, then numeric
					// id, with 10000 for ids that do not parse.
					Collections.sort(os, new Comparator<Sala>()
					{
						@Override
						public int compare(Sala room, Sala room1)
						{
							int one = room.sala_nombre.hashCode();
							int other = room1.sala_nombre.hashCode();
							if(one == other)
							{
								one = 10000;
								other = 10000;
								try
								{
									one = Integer.parseInt(room.id);
								}
								catch(NumberFormatException ignored)
								{
								}
								try
								{
									other = Integer.parseInt(room1.id);
								}
								catch(NumberFormatException ignored)
								{
								}
							}
							if(one < other)
								return -1;
							if(one > other)
								return 1;
							return 0;
						}
					});
					LinkedHashMap<String, Sala> aux = new LinkedHashMap<>();
					for (Sala a : os)
					{
						aux.put(a.id, a);
					}
					App.getLogger().log(ServiceManager.class, "Obras az obtenidas para el museo, " + response.params + ": " + os.size());
					rooms.putAll(aux);
					return true;
				}
				else
					App.getLogger().log(this, "Commando respuesta desconocido: " + response.command);
			}
			catch(JsonParseException jsonEx)
			{
				// Each failure is logged, reported to CrashHandler and ends in false; changes made
				// before the throw, such as an earlier remove, stay in place.
				App.getLogger().log(ServiceManager.class, "Error parseando JSON dominio: " + jsonEx.getMessage());
				CrashHandler.reportThrowable(jsonEx);
			}
			catch(NullPointerException nullEx)
			{
				App.getLogger().log(ServiceManager.class, "Error parseando JSON dominio 2: " + nullEx.getMessage());
				CrashHandler.reportThrowable(nullEx);
			}
			catch(Exception ex)
			{
				App.getLogger().log(ServiceManager.class, "Error parseando JSON dominio 3: " + ex.getMessage());
				CrashHandler.reportThrowable(ex);
			}
		}
		else
			App.getLogger().log(this, "Commando respuesta vacío");
		return false;
	}

	//endregion

	//region respuesta de peticiones.

	public void dispatchResponse(ServerResponse response)
	{
		// The cache is updated before the handler hears about it; the boolean result is not used,
		// so arg1 below reflects only whether JSON arrived, and a reply that failed to parse still
		// sends 1.
		processResponse(response);
		// Lookup, send and removal happen in one block synchronized on handlers, as in
		// deliverResult, so the same id is not delivered twice by these two methods.
		synchronized(handlers)
		{
			if(handlers.containsKey(response.requestId))
			{
				Handler handler = handlers.get(response.requestId);
				Message message = new Message();
				message.obj = response.command;
				message.arg1 = response.json != null && !response.json.isEmpty() ? 1 : 0;
				handler.sendMessage(message);
				handlers.remove(response.requestId);
			}
		}
	}

	/**
	 * An id that is unknown or already delivered is ignored; empty true gives arg1 = 0, false
	 * gives 1.
	 */
	public void deliverResult(UUID requestId, String action, boolean empty)
	{
		synchronized(handlers)
		{
			if(handlers.containsKey(requestId))
			{
				Handler handler = handlers.get(requestId);
				Message message = new Message();
				message.obj = action;
				message.arg1 = empty ? 0 : 1;
				handler.sendMessage(message);
				handlers.remove(requestId);
			}
		}
	}

	//endregion

	//region dominio

	public void removeFromMyAgenda(String baseconfigCode, DiaryChat aux)
	{
		App.getLogger().log(ServiceManager.class,"Tratando de quitar chat a my agenda para el museo: " + baseconfigCode);
		// Nothing happens until loadMyAgendaChats has created the "-1" agenda.
		Agenda agenda = agendas.get("-1");
		if(agenda == null)
			return;
		// Removing an id that is absent leaves the day map unchanged; the sort and save still run.
		agenda.chats.get(Configuration.noId).remove(aux.getUniqueId());
		sortAndSaveChats(baseconfigCode, agenda, Configuration.noId);
	}

	public void sendQuestion(Question question, Context activity, HandlerHolder holder)
	{
		App.getLogger().log(ServiceManager.class,"Tratando de enviar la pregunta : " + question);
		UUID rId = UUID.randomUUID();
		// Only holder registers a handler here; unlike the load methods, the activity is not
		// checked.
		if(holder != null)
			handlers.put(rId, holder.getHandler());
		Intent findIntent = new Intent(activity, ApiService.class);
		findIntent.setAction("sendQuestion");
		findIntent.putExtra("uuid", rId);
		findIntent.putExtra("titulo", question.titulo);
		findIntent.putExtra("pregunta", question.pregunta);
		findIntent.putExtra("sala_id", question.sala_id);
		findIntent.putExtra("sala_nombre", question.sala_nombre);
		findIntent.putExtra("pid", question.question_id);
		findIntent.putExtra("pres", question.question_answer);
		findIntent.putExtra("lastSegment", "enviar_quest");
		App.getService(ApiService.class).enqueue(findIntent);
	}

	public final Agenda sortAndSaveChats(String baseconfigCode, Agenda agenda, int dayKey)
	{
		// The day's chats are copied so they can be sorted and then written back in order.
		List<DiaryChat> chats = new LinkedList<DiaryChat>(agenda.chats.get(dayKey).values());
		Collections.sort(chats, new Comparator<DiaryChat>()
		{
			@Override
			public int compare(DiaryChat o1, DiaryChat o2)
			{
				// agenda_id is parsed without a catch, so a non-numeric value throws
				// NumberFormatException out of sortAndSaveChats and the agenda is not saved.
				int first = Integer.parseInt(o1.agenda_id);
				int second = Integer.parseInt(o2.agenda_id);
				// Chats from the same agenda are ordered by day number, then by hora_texto_start
				// as text; e.g. "09:30" precedes "10:00" on the same day.
				if(first == second)
				{
					first = 10000;
					second = 10000;
					try
					{
						// getDayNumber gives 0 for a day that does not parse, so such chats sort first.
						first = o1.getDayNumber();
					}
					catch(NumberFormatException e)
					{
					}
					try
					{
						second = o2.getDayNumber();
					}
					catch(NumberFormatException e)
					{
					}
					if(first == second)
						return o1.hora_texto_start.compareToIgnoreCase(o2.hora_texto_start);
				}
				if(first < second)
					return -1;
				if(first > second)
					return 1;
				return 0;
			}
		});
		// The map is cleared and refilled in sorted order so its iteration order and pos (1..n)
		// agree.
		agenda.chats.get(dayKey).clear();
		int pos = 1;
		for(DiaryChat e : chats)
		{
			e.pos = pos++;
			agenda.chats.get(dayKey).put(e.getUniqueId(), e);
		}
		// Persists the agenda after each change, and returns the same instance that was passed in.
		AgendaStorage.save(baseconfigCode,agenda);
		return agenda;
	}

	public void addToMyAgenda(String baseconfigCode, DiaryChat aux)
	{
		App.getLogger().log(ServiceManager.class,"Tratando de añadir chat a my agenda para el museo: " + baseconfigCode);
		Agenda agenda = agendas.get("-1");
		if(agenda == null)
			return;
		// Adding a chat whose unique id is already present replaces it, so the agenda never holds
		// duplicates.
		agenda.chats.get(Configuration.noId).put(aux.getUniqueId(), aux);
		sortAndSaveChats(baseconfigCode,agenda,Configuration.noId);
	}

	public Agenda getAgenda(String code, String baseconfigCode)
	{
		// baseconfigCode only appears in the log line; the lookup uses code alone.
		App.getLogger().log(ServiceManager.class,"Obteniendo agenda por código: " + code + ". BaseConfig code: " + baseconfigCode);
		Agenda agenda = null;
		if(agendas.containsKey(code))
			agenda = agendas.get(code);
		if(agenda == null)
			App.getLogger().log(ServiceManager.class,"Error al obtener el obra por código: " + code);
		return agenda;
	}

	public LinkedHashMap<String, Agenda> getPublicAgendas(String baseconfigCode)
	{
		// A shallow copy: removing "-1" leaves the shared map alone, but the Agenda objects are
		// the cached ones.
		LinkedHashMap<String, Agenda> publicAgendas = new LinkedHashMap<>(agendas);
		publicAgendas.remove("-1");
		return publicAgendas;
	}

	public DiaryChat getChat(int dayposition, String chatCode, String baseconfigCode)
	{
		App.getLogger().log(ServiceManager.class,"Obteniendo obra por código: " + chatCode + " y día: "+dayposition+". BaseConfig code: " + baseconfigCode);
		DiaryChat diaryChat = null;
		// Agendas are searched in insertion order and the first match wins.
		for (Agenda a : getPublicAgendas(baseconfigCode).values())
		{
			if(!a.id.equals("-1"))
				diaryChat = getChatInAgenda(dayposition, chatCode, a.id, baseconfigCode);
			if(diaryChat != null)
				break;
		}
		if(diaryChat == null)
			App.getLogger().log(ServiceManager.class,"Error al obtener el obra por código: " + chatCode);
		return diaryChat;
	}

	public DiaryChat getChatInAgenda(int dayposition, String chatCode, String agendaCode, String baseconfigCode)
	{
		App.getLogger().log(ServiceManager.class,"Obteniendo obra por código: " + chatCode + " y día: "+dayposition+". BaseConfig code: " + baseconfigCode);
		DiaryChat diaryChat = null;
		LinkedHashMap<String, DiaryChat> packet = getChatMap(baseconfigCode, agendaCode, dayposition);
		// packet is null when the agenda or that day's chats are not loaded, which gives a null
		// result.
		if(packet != null && packet.containsKey(chatCode))
			diaryChat = packet.get(chatCode);
		if(diaryChat == null)
			App.getLogger().log(ServiceManager.class,"Error al obtener el obra por código: " + chatCode  + " y día: " + dayposition);
		return diaryChat;
	}

	public LinkedHashMap<String, DiaryChat> getChatMap(String baseconfigCode, String agendaCode, int dayPos)
	{
		Agenda agenda = getAgenda(agendaCode, baseconfigCode);
		if(agenda == null)
			return null;
		// Returns null, not an empty map, when the day position has no chats loaded.
		return agenda.chats.containsKey(dayPos) ? agenda.chats.get(dayPos) : null;
	}

	public QuestionResult getLastQuestionResult()
	{
		// Returns the newest result, or null before any question reply.
		if(!questionResults.isEmpty())
			return questionResults.get(questionResults.size() - 1);
		return null;
	}

	public LinkedList<QuestionCaptcha> getCaptchas(String baseconfigCode)
	{
		if(captchas == null)
		{
			// The resource is read once per ServiceManager; after an IOException the empty list is
			// cached and not retried.
			try(InputStream is = App.getService(Context.class).getResources().openRawResource(R.raw.questions))
			{
				// The buffer is sized from available() and filled by a single read call.
				byte[] buffer = new byte[is.available()];
				//noinspection ResultOfMethodCallIgnored
				is.read(buffer);
				captchas = new Gson().fromJson(new String(buffer), new TypeToken<LinkedList<QuestionCaptcha>>()
				{
				}.getType());
			}
			catch(IOException e)
			{
				App.getLogger().log(ServiceManager.class, "Error cargando captchas, mensaje: " + e.getMessage());
				captchas = new LinkedList<>();
			}
		}
		return captchas;
	}

	public Speaker getSpeaker(String code, String baseconfigCode)
	{
		App.getLogger().log(ServiceManager.class,"Obteniendo obra por código: " + code + ". BaseConfig code: " + baseconfigCode);
		Speaker speaker = null;
		if(speakers.containsKey(code))
			speaker = speakers.get(code);
		if(speaker == null)
			App.getLogger().log(ServiceManager.class,"Error al obtener el obra por código: " + code);
		return speaker;
	}

	public Sponsor getSponsor(String code, String baseconfigCode)
	{
		App.getLogger().log(ServiceManager.class,"Obteniendo sala por código");
		Sponsor sponsor = null;
		if(sponsors.containsKey(code))
			sponsor = sponsors.get(code);
		if(sponsor == null)
			App.getLogger().log(ServiceManager.class,"Error al obtener el sala por código: " + code);
		return sponsor;
	}

	public Survey getSurvey(String baseconfigCode)
	{
		// baseconfigCode is not used; the first value in the map's iteration order is returned.
		if(surveys.isEmpty())
			return null;
		else
			return (Survey) surveys.values().toArray()[0];
	}

    public LinkedHashMap<String, Sala> getRooms(String baseconfigCode)
	{
		// This getter and the ones below return the live cached objects, so a caller that changes
		// them changes the shared cache.
		return rooms;
    }

    public LinkedHashMap<String, Answer> getAnswers(String baseconfigCode)
	{
		return answers;
    }

    public LinkedHashMap<String, Banner> getBanners(String baseconfigCode)
	{
		return banners;
    }

    public Info getInfo(String baseconfigCode)
	{
		return info;
	}

    public LinkedHashMap<String, Sponsor> getSponsors(String baseconfigCode)
	{
		return sponsors;
    }

    public LinkedHashMap<String, Speaker> getSpeakers(String baseconfigCode)
	{
		return speakers;
    }

	public boolean isInMyAgenda(String baseconfigCode, DiaryChat chat)
	{
		// Returns false while the user's agenda has not been built.
		Agenda diary = agendas.get("-1");
		if(diary == null)
			return false;
		return diary.chats.get(Configuration.noId).containsKey(chat.getUniqueId());
	}

	public void loadAgendaChats(String baseconfigCode, Context activity, HandlerHolder holder, String agendaCode, boolean force)
    {
		App.getLogger().log(ServiceManager.class, "Tratando de cargar salas1 para el museo: " + baseconfigCode);
		UUID rId = UUID.randomUUID();
		if(holder != null)
			handlers.put(rId, holder.getHandler());
		else if(activity instanceof HandlerHolder)
			handlers.put(rId, ((HandlerHolder) activity).getHandler());
		// An uncached agenda or one with chatsloaded set only notifies the handler; forced calls
		// from the getFullAgendas reply always reach the network.
		if(!force && (getAgenda(agendaCode, baseconfigCode) == null || getAgenda(agendaCode, baseconfigCode).chatsloaded))
			new RequestTask(rId, false).execute("getChatsAgenda");
		else
		{
			Intent findIntent = new Intent(activity, ApiService.class);
			findIntent.setAction("getChatsAgenda");
			findIntent.putExtra("uuid", rId);
			findIntent.putExtra("id", agendaCode);
			findIntent.putExtra("lastSegment", "agenda");
			App.getService(ApiService.class).enqueue(findIntent);
		}
    }

    public void loadAgendas(String baseconfigCode, Context activity, HandlerHolder holder, boolean force)
    {
		App.getLogger().log(ServiceManager.class,"Tratando de cargar chatsloaded obras de sala: "+ baseconfigCode);
		UUID rId = UUID.randomUUID();
		if(holder != null)
			handlers.put(rId, holder.getHandler());
		else if(activity instanceof HandlerHolder)
			handlers.put(rId, ((HandlerHolder) activity).getHandler());
		// Without force, the cache path is taken once public agendas are cached.
		if(!force && !getPublicAgendas(baseconfigCode).isEmpty())
			new RequestTask(rId, false).execute("getAgendas");
		else
		{
			Intent findIntent = new Intent(activity, ApiService.class);
			findIntent.setAction("getAgendas");
			findIntent.putExtra("uuid", rId);
			findIntent.putExtra("lastSegment", "agendas");
			App.getService(ApiService.class).enqueue(findIntent);
		}
    }

    public void loadAnswers(String baseconfigCode, Context activity, HandlerHolder holder, boolean force)
    {
		App.getLogger().log(ServiceManager.class,"Tratando de cargar answers para el museo: "+baseconfigCode);
		UUID rId = UUID.randomUUID();
		if(holder != null)
			handlers.put(rId, holder.getHandler());
		else if(activity instanceof HandlerHolder)
			handlers.put(rId, ((HandlerHolder) activity).getHandler());
		// The cache path is taken while any answers are held; an empty reply leaves the map empty,
		// so the next call fetches.
		if(!force && !answers.isEmpty())
			new RequestTask(rId, false).execute("getAnswers");
		else
		{
			Intent findIntent = new Intent(activity, ApiService.class);
			findIntent.setAction("getAnswers");
			findIntent.putExtra("uuid", rId);
			findIntent.putExtra("lastSegment", "responses");
			App.getService(ApiService.class).enqueue(findIntent);
		}
    }

    public void loadBanners(String baseconfigCode, Context activity, HandlerHolder holder, boolean force)
    {
		App.getLogger().log(ServiceManager.class,"Tratando de cargar banners para el museo: "+baseconfigCode);
		UUID rId = UUID.randomUUID();
		if(holder != null)
			handlers.put(rId, holder.getHandler());
		else if(activity instanceof HandlerHolder)
			handlers.put(rId, ((HandlerHolder) activity).getHandler());
		// Same rule as loadAnswers: held banners take the cache path.
		if(!force && !banners.isEmpty())
			new RequestTask(rId, false).execute("getBanners");
		else
		{
			Intent findIntent = new Intent(activity, ApiService.class);
			findIntent.setAction("getBanners");
			findIntent.putExtra("uuid", rId);
			findIntent.putExtra("lastSegment", "banners");
			App.getService(ApiService.class).enqueue(findIntent);
		}
    }

	// Accessors used by RequestTask
	public static LinkedHashMap<String, Agenda> agendasOf(ServiceManager manager)
	{
		// Lets RequestTask reach the shared agenda map and the sort-and-save step through the
		// outer instance.
		return manager.agendas;
	}

	public static Agenda storeAgendaChats(ServiceManager manager, String baseconfigCode, Agenda agenda, int dayKey)
	{
		return manager.sortAndSaveChats(baseconfigCode, agenda, dayKey);
	}

	//endregion

	//region obtener valor
	public Date getTokenExpiration()
	{
		return tokenExpiration;
	}

	public String getToken()
	{
		return securityToken;
	}
	//endregion

	//region internal task to run request asynchronously

	public class RequestTask extends AsyncTask<String,Integer,String>
	{

		/**
		 * When true, deliverResult sends arg1 = 0 instead of 1.
		 */
		public boolean reportResult;
		public UUID requestId;

		public RequestTask(UUID requestId, boolean reportResult)
		{
			// Each construction installs a new process-wide default uncaught exception handler,
			// replacing whatever was set before.
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(ServiceManager.RequestTask.class));
			this.requestId = requestId;
			this.reportResult = reportResult;
		}

		@Override
		public String doInBackground(String... params)
		{
			// params[0] is the action; "getMyAgenda" also needs the base config code in params[1].
			String action = params[0];
			if(action.equals("getMyAgenda"))
			{
				String baseconfigCode = params[1];
				// The user's agenda is built once; later calls find "-1" and only report back.
				if(!agendasOf(ServiceManager.this).containsKey("-1"))
				{
					Agenda tempAgenda = AgendaStorage.load(baseconfigCode);
					tempAgenda.id = "-1";
					LinkedHashMap<String, DiaryChat> newTodayAgenda = new LinkedHashMap<>();
					for(DiaryChat oldChat : tempAgenda.chats.get(Configuration.noId).values())
					{
						getAgenda("-1",baseconfigCode);
						// Each saved chat is looked up by its day number and unique id among the
						// loaded public agendas; clones are kept, and chats not found are dropped.
						DiaryChat realChat = getChat(oldChat.getDayNumber(), oldChat.getUniqueId(), baseconfigCode);
						if(realChat != null)
							newTodayAgenda.put(realChat.getUniqueId(), realChat.clone());
					}
					tempAgenda.setChatsAt(Configuration.noId, newTodayAgenda);
					// Sorting also saves, so the stored agenda loses any chat that could not be
					// matched.
					Agenda myAgenda = storeAgendaChats(ServiceManager.this, baseconfigCode, tempAgenda, Configuration.noId);
					// This insertion runs on the background thread and changes the shared agendas
					// map.
					agendasOf(ServiceManager.this).put("-1", myAgenda);
				}
			}
			// The returned action becomes Message.obj, matching the command string the ApiService
			// path reports.
			return action;
		}

		@Override
		public void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// onPostExecute runs on the main thread, so the handler message is sent from there.
			deliverResult(requestId, result, reportResult);
		}
	}
	//endregion

}
