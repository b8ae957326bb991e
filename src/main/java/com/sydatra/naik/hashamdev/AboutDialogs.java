package com.sydatra.naik.hashamdev;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

/**
 * Static-only holder; nothing is cached between calls, so each call inflates a new view and
 * dialog.
 */
final class AboutDialogs
{
    static AlertDialog createAboutDialog(Context context)
    {
        // The app name is the single format argument of the title resource.
        String title = context.getString(R.string.about_dialog_title,
                new Object[]{
                context.getString(R.string.app_name)
        });

        // This one themed wrapper both inflates the layout and builds the dialog, so the content
        // view and the dialog frame share the same style.
        ContextThemeWrapper contextthemewrapper = new ContextThemeWrapper(context,
                R.style.AboutDialog);
        // Inflated with no parent; the builder's setView attaches it later.
        View v = View.inflate(contextthemewrapper, R.layout.about_dialog, null);

        TextView view = (TextView)v.findViewById(R.id.app_version);

        if(view != null)
        {
            // Returns an empty string when the package lookup fails, so the version line then
            // shows the format with a blank value.
            String app_version = getAppVersion(context);
            String app_version_fmt = context.getString(
                R.string.about_dialog_app_version,
                new Object[]{
                    app_version
                });
            // The formatted string is parsed as HTML, so any markup in the resource is rendered
            // rather than shown literally.
            view.setText(android.text.Html.fromHtml(app_version_fmt));
        }
        TextView text = (TextView)v.findViewById(R.id.app_developer);
        if(text != null)
        {
            // Without the link movement method the anchor in the credit would render but not
            // respond to taps.
            text.setMovementMethod(LinkMovementMethod.getInstance());
            String developer_txt = "<b><a href=\"http://profiles.example/sampleuser\">Sample Developer</a></b>";
            String text_fmt = context.getString(R.string.about_dialog_developed_by,
                    new Object[]{
                    developer_txt
                });
            text.setText(android.text.Html.fromHtml(text_fmt));
            // Made visible only here, so a layout can keep the developer line hidden until its
            // text is set.
            text.setVisibility(View.VISIBLE);
        }
        TextView buildVersionView = (TextView)v.findViewById(R.id.build_version);
        if(buildVersionView != null)
        {
            String build_nos = "4.6.2/336";
            String build_version = context.getString(R.string.about_dialog_build_version,
                    new Object[] {
                    build_nos
                });
            // Set as plain text, unlike the HTML-formatted version and credit lines.
            buildVersionView.setText(build_version);
        }
        TextView copyrightView = (TextView)v.findViewById(R.id.copyright);
        if(copyrightView != null)
        {
            String copyright_year = "2016";
            copyrightView.setText(context.getString(R.string.about_dialog_copyright, new Object[] {
                    copyright_year
                }));
        }
        
        // Click handling for the Andromo logo and banner
            
        com.sydatra.naik.hashamdev.AboutClickListener aboutclicklistener = new AboutClickListener(context);

                View separator = v.findViewById(R.id.about_separator);
                if(separator != null)
        {
        // The separator is hidden whenever the layout has one.
        separator.setVisibility(View.GONE);
                }
            
                    TextView andromo = (TextView)v.findViewById(R.id.about_andromo);

                    if(andromo != null)
                    {
                            andromo.setMovementMethod(LinkMovementMethod.getInstance());
            String andromoLink = "<b><a href=\"http://profiles.example/sampleuser\">Andromo</a></b>";
                            String andromoBlurb = context.getString(R.string.about_dialog_andromo_blurb,
            new Object[] {
                andromoLink
            });
                            andromo.setText(android.text.Html.fromHtml(andromoBlurb));
                    }
        View logo = v.findViewById(R.id.andromo_logo);
        if(logo != null)
        {
            // The same listener instance serves both the logo and the banner.
            logo.setOnClickListener(aboutclicklistener);
        }
        View banner = v.findViewById(R.id.andromo_banner);
        if(banner != null)
        {
            banner.setOnClickListener(aboutclicklistener);
        }
        TextView customTextView = (TextView)v.findViewById(R.id.custom_text);
        if(customTextView != null)
        {
            // Gone, so this view and the analytics notice take no space.
            customTextView.setVisibility(View.GONE);
        }
        // Called on every dialog creation, before the notice view is hidden.
        AnalyticsHelper.start();
        View analyticsNotice = v.findViewById(R.id.analytics_notice);
        if(analyticsNotice != null)
        {
            analyticsNotice.setVisibility(View.GONE);
        }

                // Built from the themed wrapper, not the raw context, so the dialog picks up the
                // AboutDialog style.
                AlertDialog.Builder builder = new AlertDialog.Builder(contextthemewrapper);
                builder.setTitle(title);
                builder.setView(v);
                // With a null listener the OK button only closes the dialog.
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setIcon(R.drawable.ic_launcher_icon);

                return builder.create();
    }

    /**
     * Reads versionName of the app's own package. On NameNotFoundException the catch leaves the
     * initial empty string, which is what gets returned.
     */
    private static String getAppVersion(Context context)
    {
        String version = "";
        try
        {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            version = pi.versionName;
        }
        catch(android.content.pm.PackageManager.NameNotFoundException packagemanager)
        {
        }
        return version;
    }

}
