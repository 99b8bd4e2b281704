/*
 * Form that collects a server's IP, port, RCON password and chat regex, and stores the server only
 * after it answers as online. onCreate enters edit mode when the arguments carry a Server and
 * otherwise starts a blank one. Submit validates the fields, writes them into mServer and calls
 * checkServerStatus. The facade then replies through onServerAddCompleted, which inserts or
 * updates the row by id and returns the server as the activity result.
 */
package de.dalnevex.rustdroid.ui.serveredit.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.RustDroidApplication;
import de.dalnevex.rustdroid.network.server.ServerData;
import de.dalnevex.rustdroid.network.server.ServerRequestFacade;
import de.dalnevex.rustdroid.service.server.provider.ServerContract;
import de.dalnevex.rustdroid.service.server.service.RustRconService;
import de.dalnevex.rustdroid.ui.BaseFragment;
import de.dalnevex.rustdroid.ui.serverlist.model.Server;
import de.dalnevex.rustdroid.utils.Utils;

public class ServerAddEditFragment extends BaseFragment implements DialogInterface.OnCancelListener, ServerRequestFacade.OnServerAddCompletedCallback
{
	public static final  String EXTRA_SERVER = "server";
	private static final String TAG          = "ServerAddEditFragment";
	private static final Handler    HANDLER    = new Handler();
	                     EditText   mRconView;
	                     EditText   mIPAddressView;
	                     EditText   mPortView;
	                     Button     mSubmitButton;
	private              Server     mServer;
	private              Spinner    mChatRegex;
	private              EditText   mChatRegexCustom;

	private boolean checkPortPlusOne = true;
	/**
	 * Decides whether submit checks for duplicates and whether cancelling the request deletes the
	 * server row.
	 */
	private boolean mEditMode        = false;
	private int originalPort = -1;

	/**
	 * The dialog's cancel listener is this fragment, so backing out runs onCancel. Any RCON
	 * callback for the server is dropped before the facade request starts.
	 */
	private void checkServerStatus()
	{
		mProgressDialog.setMessage(getString(R.string.requesting_server));
		mProgressDialog.setOnCancelListener(this);
		mProgressDialog.show();
		RustRconService.getInstance().removeCallbackForServer(mServer);
		ServerRequestFacade.getInstance().addServer(mServer, this);
	}

	/**
	 * Returns mServer, with any id or data filled in, under EXTRA_SERVER with RESULT_OK and closes
	 * the hosting activity.
	 */
	private void finishWithResult()
	{
		Bundle conData = new Bundle();
		conData.putParcelable(EXTRA_SERVER, mServer);
		Intent intent = new Intent();
		intent.putExtras(conData);
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}

	/**
	 * Exact string match over chat_regex_values, returning the index or -1 when the regex is not a
	 * preset. The spinner shows chat_regex, so the code treats the two arrays as parallel.
	 */
	private int getItemPosOfRegex(String regex)
	{
		String[] chatRegexValues = this.getResources().getStringArray(R.array.chat_regex_values);
		for (int i = 0; i < chatRegexValues.length; i++)
		{
			if (chatRegexValues[i].equals(regex))
			{
				return i;
			}
		}

		return -1;
	}

	private void saveNewServer()
	{
		// ContentUris.parseId reads the trailing id of the returned row URI (a URI ending in /7
		// gives 7), so the returned server carries its database id.
		final Uri uri = getActivity().getContentResolver().insert(ServerContract.Server.CONTENT_URI, mServer.getContentValues());
		long serverId = ContentUris.parseId(uri);
		mServer.setId(serverId);
		finishWithResult();
	}

	private void store()
	{
		// An id of zero or below means the server was never inserted; a positive id refers to an
		// existing row.
		if (mServer.getId() <= 0)
		{
			// store in new db
			saveNewServer();
		} else
		{
			updateExistingServer();
		}
	}

	private void updateExistingServer()
	{
		Uri uri = ServerContract.Server.UriBuilder.buildUpdateUri(mServer);
		getActivity().getContentResolver().update(uri, mServer.getContentValues(), null, null);
		finishWithResult();
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		// Clears the listener first so the cleanup runs once. Tracking is then dropped; the server
		// row is deleted in add mode only, as in edit mode it holds the stored server.
		ProgressDialog dlg = (ProgressDialog) dialog;
		if (dlg != null)
		{
			dlg.setOnCancelListener(null);

			// delete server data from local db
			if (!mEditMode)
				RustDroidApplication.getContext().getContentResolver().delete(ServerContract.Server.UriBuilder.buildDeleteUri(mServer), null, null);
			ServerRequestFacade.getInstance().onServerDeleted(mServer);
			RustRconService.getInstance().removeCallbackForServer(mServer);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		Parcelable intentExtra = null;
		if (args != null)
		{
			intentExtra = args.getParcelable(EXTRA_SERVER);
		}

		// A Server under EXTRA_SERVER switches to edit mode. Missing arguments, a missing extra or
		// another Parcelable type start a blank Server for adding.
		if (intentExtra != null && intentExtra instanceof Server)
		{
			mServer = (Server) intentExtra;
			mEditMode = true;
		} else
		{
			mServer = new Server();
			mEditMode = false;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_server_add_edit, null, false);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		HANDLER.removeCallbacksAndMessages(null);
	}

	@Override
	public void onServerAddCompleted(final ServerData serverData)
	{
		// The callback arrives on the lib's thread and may come after the fragment is detached.
		if (getActivity() == null)
			return;

		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Checked again on the UI thread, since the fragment can detach between posting
				// and running.
				if (isAdded())
				{
					mProgressDialog.dismiss();
					// Only an ONLINE reply is copied into mServer and stored. Any other status
					// keeps the form open with an error toast so the user can correct the fields.
					if (serverData.status == ServerData.Status.ONLINE)
					{
						serverData.fillIntoServer(mServer);
						store();
					} else
					{
						Toast.makeText(getActivity(), R.string.error_edit_server, Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	@Override
	public void onStart()
	{
		super.onStart();
		RustDroidApplication.getDefaultTracker().setScreenName(TAG);
		RustDroidApplication.getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		mSubmitButton = (Button) view.findViewById(R.id.submit);
		mIPAddressView = (EditText) view.findViewById(R.id.server_ip);
		mPortView = (EditText) view.findViewById(R.id.server_port);
		mRconView = (EditText) view.findViewById(R.id.server_rcon);
		mChatRegex = (Spinner) view.findViewById(R.id.server_dav_chat_regex);
		mChatRegexCustom = (EditText) view.findViewById(R.id.server_adv_chat_regex_custom);

		final ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(getContext(),
						R.array.chat_regex,
						android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mChatRegex.setAdapter(adapter);

		if (mEditMode)
		{
			mIPAddressView.setText(mServer.getIp());
			mPortView.setText(String.valueOf(mServer.getPort()));
			mRconView.setText(mServer.getRconPassword());
			mSubmitButton.setText(R.string.submit);

			int chatRegexPos = getItemPosOfRegex(mServer.getChatRegex());
			// A stored regex that matches no preset selects the last entry, which the code treats
			// as the custom option. The stored text goes into the custom field in both cases.
			if (chatRegexPos < 0)
			{
				mChatRegex.setSelection(this.getResources().getStringArray(R.array.chat_regex_values).length - 1);
			} else
			{
				mChatRegex.setSelection(chatRegexPos);
			}

			mChatRegexCustom.setText(mServer.getChatRegex());
		}

		mSubmitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// get ip address and check valid
				Editable ipRaw = mIPAddressView.getText();
				// The first failing field gets an error and focus, and the handler returns, so
				// mServer is written only after all four checks pass.
				if (!Utils.IsValidIPv4(ipRaw.toString()))
				{
					mIPAddressView.setError(getString(R.string.error_invalid_ip));
					mIPAddressView.requestFocus();
					return;
				}
				String ip = ipRaw.toString();

				// get port and check valid
				Editable portRaw = mPortView.getText();
				if (TextUtils.isEmpty(portRaw))
				{
					mPortView.setError(getString(R.string.error_invalid_port));
					mPortView.requestFocus();
					return;
				}
				String port = portRaw.toString();
				try
				{
					// For example, 28016 passes, while 70000, -1 or "28a" all take the same
					// NumberFormatException path.
					int portInt = Integer.parseInt(port);
					if (portInt < 0 || portInt > 65535)
					{
						throw new NumberFormatException("Invalid port");
					}
				} catch (NumberFormatException e)
				{
					mPortView.setError(getString(R.string.error_invalid_port));
					mPortView.requestFocus();
					return;
				}

				// get rcon pass and check valid
				Editable rconRaw = mRconView.getText();
				if (TextUtils.isEmpty(rconRaw))
				{
					mRconView.setError(getString(R.string.error_invalid_rcon));
					mRconView.requestFocus();
					return;
				}
				String rconPw = rconRaw.toString();

				// get chat regex and check valid
				Editable chatRegexRaw = mChatRegexCustom.getText();
				String chatRegex;
				// Only the custom field's text is read, because choosing a preset copies its value
				// into that field.
				if (TextUtils.isEmpty(chatRegexRaw))
				{
					mChatRegexCustom.setError(getString(R.string.error_invalid_chatregex));
					mChatRegexCustom.requestFocus();
					return;
				} else
				{
					chatRegex = chatRegexRaw.toString();
				}

				// check if server already exists in database
				mServer.setIp(ip);
				mServer.setPort(Integer.valueOf(port));
				mServer.setRconPassword(rconPw);
				mServer.setChatRegex(chatRegex);
				// Runs only when adding, so an edited server may keep its own address and port.
				// The port is passed as the entered string.
				if (!mEditMode && ServerRequestFacade.getInstance().doesServerExists(ip, port))
				{
					Toast.makeText(getActivity(), R.string.error_server_already_added, Toast.LENGTH_SHORT).show();
					return;
				}

				checkServerStatus();
			}
		});

		mChatRegex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				String selectedItem = (String) parent.getItemAtPosition(position);
				String[] regexItems = getResources().getStringArray(R.array.chat_regex_values);

				// The custom entry is recognised by its label text. Any other position copies the
				// value at the same index from chat_regex_values into the disabled field.
				if (selectedItem.equals("Custom"))
				{
					// editable
					mChatRegexCustom.setEnabled(true);
				} else
				{
					mChatRegexCustom.setEnabled(false);
					mChatRegexCustom.setText(regexItems[position]);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});
	}
}
