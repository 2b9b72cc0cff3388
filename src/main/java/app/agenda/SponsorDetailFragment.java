/*
 * Shows one sponsor's details: name, HTML description with clickable links, avatar, and a web icon
 * that opens the sponsor's site, with a back button that finishes the activity and a drawer
 * holding a MenuFragment. The sponsor comes from the two-argument constructor, or from the
 * arguments in onCreate after the system recreates the fragment; both constructors read the config
 * from AppSession. The views are filled on a view's first resume only, while the name field is
 * still empty, and that fill ends by calling loadSponsor. mHandler, handed out by getHandler,
 * calls loadSponsor on any message until onDestroy sets destroyed.
 */
package app.agenda;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import app.service.ServiceManager;
import app.session.AdapterListener;
import app.session.AppSession;
import app.session.HandlerHolder;
import es.midetec.eventccn.App;
import es.midetec.eventccn.R;
import es.midetec.eventccn.core.domain.BaseConfig;
import es.midetec.eventccn.core.domain.Sponsor;
import es.midetec.eventccn.core.util.HttpRequest;
import es.midetec.eventccn.core.widget.SpinnerFragment;

public class SponsorDetailFragment extends SpinnerFragment implements AdapterListener, HandlerHolder {
    /**
     * Set by the two-argument constructor, and replaced from the "param_sponsor" argument in
     * onCreate.
     */
    public Sponsor sponsor;

    public BaseConfig config;
    /**
     * False on the first resume, so the slide transition is applied only from the second resume
     * on.
     */
    public boolean animated;
    /**
     * Saved under the "param_featured" argument key.
     */
    public boolean fromChat;
    public FrameLayout frame;
    public DrawerLayout drawer;
    public boolean destroyed;

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!destroyed) {
                loadSponsor();
            }
        }
    };

    /**
     * Replaces the held sponsor with the service's copy for the same id and app. Needs sponsor and
     * config set, which the constructors and onCreate do. Always stops the spinner.
     */
    public final void loadSponsor(){
        sponsor = App.getService(ServiceManager.class).getSponsor(sponsor.id, config.appId);
        setRefreshing(false);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {

        ViewGroup parent   = (ViewGroup) inflater.inflate(R.layout.fragment_sponsorsdetail, container, false);
        // The fragment shows the view that SpinnerFragment.onCreateView returns when given the
        // inflated detail layout as its container.
        View layout = super.onCreateView(inflater, parent, savedInstanceState);

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The menu icon opens a drawer that holds the menu, in its fromMenu form.
        drawer = view.findViewById(R.id.drawer_layout);
        frame = view.findViewById(R.id.menu_frame);
        // replace swaps out any fragment already in menu_frame, so each new view holds one menu.
        getChildFragmentManager().beginTransaction().replace(R.id.menu_frame, MenuFragment.newInstance(true)).commit();

    }

    @Override
    public void onDestroy() {
        // Set before super.onDestroy so that handler messages arriving afterwards are ignored.
        destroyed = true;
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();
        final Activity activity = getActivity();
        final View view = getView();
        final TextView name = view.findViewById(R.id.speaker_detail_speaker_name);

        //Gestura cambio de actividad
        if (animated) activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
        animated = true;

        // A non-empty name means this view is already filled; the transition check above still
        // runs on every resume.
        if (!name.getText().toString().isEmpty()) return;

        ImageButton backButton = view.findViewById(R.id.speakers_button_guide);
        ImageView avatar = view.findViewById(R.id.speaker_detail_avatar);
        TextView cargo = view.findViewById(R.id.speaker_detail_speaker_cargo);
        ImageView phoneIcon = view.findViewById(R.id.speaker_image_phone);
        ImageView emailIcon = view.findViewById(R.id.speaker_image_email);
        ImageView webIcon = view.findViewById(R.id.speaker_image_web);
        ImageView twitterIcon = view.findViewById(R.id.speaker_image_twitter);
        TextView description = view.findViewById(R.id.speaker_text_description);
        ImageView menuView = view.findViewById(R.id.imgview_menu);

        name.setText(sponsor.nombre);
        // The description is HTML; FROM_HTML_MODE_LEGACY needs API 24, and LinkMovementMethod
        // makes its links respond to taps.
        description.setText(Html.fromHtml(sponsor.descripcion, Html.FROM_HTML_MODE_LEGACY));
        description.setMovementMethod(LinkMovementMethod.getInstance());
        // Phone, email and Twitter icons are hidden; only the web icon can show, and only when
        // sponsor.web is non-empty.
        phoneIcon.setVisibility(View.GONE);
        emailIcon.setVisibility(View.GONE);
        twitterIcon.setVisibility(View.GONE);

        if (sponsor.web != null && !sponsor.web.isEmpty()) {
            webIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // A failure here, such as no app able to open the URL, is logged with the
                        // sponsor id and shown as a short toast.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sponsor.web));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    } catch (Exception ex) {
                        App.getLogger().log(SponsorDetailFragment.class, String.format("Error abriendo navegador, id sponsor: %1$s. Excepción: %2$s", sponsor.id, ex));
                        Toast.makeText(getActivity(), getString(R.string.load_error_unknown), Toast.LENGTH_SHORT).show();
                    }

                }
            });
        } else {
            webIcon.setVisibility(View.GONE);
        }

        avatar.setContentDescription(sponsor.nombre);
        // The avatar is loaded from sponsor.imagen by HttpRequest using its NORMAL cache size.
        HttpRequest.loadImage(avatar, sponsor.imagen, HttpRequest.CacheSizes.NORMAL);

        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the drawer whose panel is menu_frame.
                drawer.openDrawer(frame);
            }
        });

        // Swaps the held sponsor for the service's copy; the views above were filled from the copy
        // held before this call.
        loadSponsor();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes the hosting activity.
                getActivity().finish();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public SponsorDetailFragment(){
        // Required empty public constructor. The system recreates the fragment with it; the
        // sponsor then comes back from the arguments in onCreate.
        this.config = App.getService(AppSession.class).getConfig();
    }

    /**
     * Reads the app config from the session once, at construction. The sponsor and the flag also
     * go in the arguments, so they survive the fragment being recreated.
     */
    public SponsorDetailFragment(Sponsor sponsor, boolean fromChat) {

        this.sponsor = sponsor;
        this.config = App.getService(AppSession.class).getConfig();
        this.fromChat = fromChat;
        Bundle args = new Bundle();
        args.putSerializable("param_sponsor", sponsor);
        args.putBoolean("param_featured", fromChat);
        setArguments(args);
        App.getLogger().log(SponsorDetailFragment.class, "SponsorDetailSwipeFragment creado");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, sponsor and fromChat keep what the constructor set.
        if (getArguments() != null) {
            sponsor = (Sponsor) getArguments().getSerializable("param_sponsor");
            fromChat = getArguments().getBoolean("param_featured");
        }
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

}
