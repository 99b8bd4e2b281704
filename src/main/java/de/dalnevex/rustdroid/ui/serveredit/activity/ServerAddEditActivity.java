/*
 * Hosts the server add/edit form. Callers build an intent with createIntent, optionally carrying a
 * Server, and start it for a result with a shared-element transition. onCreate passes the intent
 * extras unchanged as the fragment's arguments, and each resume is reported to
 * ServerRequestService.
 */
package de.dalnevex.rustdroid.ui.serveredit.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.service.server.service.ServerRequestService;
import de.dalnevex.rustdroid.ui.BaseActivity;
import de.dalnevex.rustdroid.ui.serveredit.fragment.ServerAddEditFragment;
import de.dalnevex.rustdroid.ui.serverlist.model.Server;

public class ServerAddEditActivity extends BaseActivity
{
	public static final String EXTRA_SERVER = "server";

	public static Intent createIntent(Context context)
	{
		return new Intent(context, ServerAddEditActivity.class);
	}

	/**
	 * The Server is stored under "server", the same value as ServerAddEditFragment.EXTRA_SERVER,
	 * which reads it from its arguments; the two keys must stay equal.
	 */
	public static Intent createIntent(Context context, Server server)
	{
		Intent intent = createIntent(context);
		Bundle bundle = new Bundle();
		bundle.putParcelable(EXTRA_SERVER, server);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * context is cast to Activity for both calls, so it must be one; view becomes the shared
	 * element under the transaction_server_add name.
	 */
	public static void startWithTransitionForResult(Context context, View view, Intent intent, int requestCode)
	{
		String transactionName = context.getString(R.string.transaction_server_add);

		ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, view, transactionName);
		ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, options.toBundle());
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Bundle intentExtras = getIntent().getExtras();

		// After recreation the fragment manager restores the existing fragment, so adding another
		// here would stack a second copy.
		if (savedInstanceState == null)
		{
			ServerAddEditFragment fragment = new ServerAddEditFragment();
			fragment.setArguments(intentExtras);
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, fragment)
					.commit();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		ServerRequestService.getInstance().onResume(this);
	}
}
