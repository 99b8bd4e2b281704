/*
 * Shows one server's chat log and sends new chat messages to it. In onCreate the server row id is
 * taken from saved state or the arguments, and the matching server row is read from the server
 * provider. A CursorLoader over the chat provider is started in onResume and destroyed in onPause,
 * and it feeds rows into ChatAdapter. Sending first stores the message in the local chat table
 * through ConsoleRequestService, then hands it to RustRconService, whose callback unlocks and
 * clears the input. The id must be set before loadServer runs and before any loader is created,
 * because both query by it.
 */
package de.dalnevex.rustdroid.ui.serverdetail.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.service.chat.provider.ChatContract;
import de.dalnevex.rustdroid.service.factory.ServerFactory;
import de.dalnevex.rustdroid.service.server.provider.ServerContract;
import de.dalnevex.rustdroid.service.server.service.ConsoleRequestService;
import de.dalnevex.rustdroid.service.server.service.RustRconService;
import de.dalnevex.rustdroid.ui.BaseListFragment;
import de.dalnevex.rustdroid.ui.serverdetail.adapter.ChatAdapter;
import de.dalnevex.rustdroid.ui.serverdetail.model.ChatEntry;
import de.dalnevex.rustdroid.ui.serverlist.model.Server;
import de.dalnevex.rustdroid.view.ChatListItemContextListener;

import peltelin.regam.entity.callback.CommandCallback;
import peltelin.regam.entity.command.AbstractCommand;

import java.util.ArrayList;

/**
 * Server detail chat fragment
 */
public class ServerDetailChatFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, ServerDetailFragment
{
	public static final String TAG = ServerDetailChatFragment.class.getCanonicalName();

	/**
	 * Offset added to hashCode() to form the loader id in the activity-wide LoaderManager, so each
	 * fragment instance gets its own id; e.g. hashCode 1000 gives id 1033, and subtracting
	 * hashCode() in the callbacks yields 33 again, with int wraparound cancelling out.
	 */
	private static final int LOADER_CHAT = 33;

	private static final String EXTRA_CHAT_ENTRIES = "chat_entries";

	/**
	 * Server row id, restored from saved state when present, otherwise read from the arguments
	 * under ServerDetailFragment.EXTRA_SERVER.
	 */
	private long   mServerId;
	private Server mServer;

	private Button   mSendMessageButton;
	private EditText mSendMessageText;

	private ChatAdapter mAdapter;

	/**
	 * Kept across recreation via onSaveInstanceState; it is never null after onCreate, since an
	 * empty list replaces a missing one.
	 */
	private ArrayList<ChatEntry> mEntries;

	// region "Private methods"
	private void loadServer()
	{
		// Runs synchronously on the calling thread; the first row is turned into mServer, which
		// sendChatMessage passes to RustRconService.
		final Cursor cursor = getActivity().getContentResolver().query(
				ServerContract.Server.UriBuilder.buildServerQuery(mServerId),
				ServerContract.Server.Projection.SELECT_ALL,
				null, null, null);

		cursor.moveToFirst();
		mServer = ServerFactory.getServerByCursor(cursor);
		cursor.close();
	}

	private void sendChatMessage(final EditText editText)
	{
		// Input stays locked until a callback arrives; the callbacks re-enable only the text
		// field, and the button comes back through the TextWatcher once the user types again.
		editText.setEnabled(false);
		mSendMessageButton.setEnabled(false);

		final ConsoleRequestService requestService = ConsoleRequestService.getInstance();
		// The message is stored locally as a sent line before the network request, stamped with
		// the current time in whole seconds (e.g. 5,250 ms becomes 5) and SERVERCONSOLE as sender,
		// so it is recorded whether or not the send succeeds.
		requestService.addChatLine(
				mServerId,
				(int) (System.currentTimeMillis() / 1000),
				editText.getText().toString(),
				"SERVERCONSOLE",
				ChatContract.Chat.TYPE_SENT
		);

		final CommandCallback callback = new CommandCallback()
		{
			@Override
			public void onFailed(AbstractCommand command)
			{
				// Skips UI work once the fragment is detached, when getActivity() could return
				// null.
				if (!isAdded())
				{
					return;
				}

				// Posted to the UI thread so the views are touched on the main thread, whatever
				// thread delivers the callback.
				getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						editText.setEnabled(true);
						mSendMessageText.getText().clear();
					}
				});
			}

			// Success restores the input exactly as failure does.
			@Override
			public void onFinish(AbstractCommand command)
			{
				if (!isAdded())
				{
					return;
				}

				getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						editText.setEnabled(true);
						mSendMessageText.getText().clear();
					}
				});
			}
		};

		// The field is cleared only later in the callback, so it still holds the message text
		// here.
		RustRconService.getInstance().sendChatMessage(mServer, editText.getText().toString(), callback);
	}
	// endregion

	// region "Implemented methods"
	@Override
	public void onClick(View v)
	{
		// Only the send button acts; clicks on the text field, which shares this listener, fall
		// through.
		switch (v.getId())
		{
			case R.id.chat_send:
				sendChatMessage(mSendMessageText);
				break;
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null)
		{
			mServerId = savedInstanceState.getLong(ServerDetailFragment.EXTRA_SERVER);
			mEntries = savedInstanceState.getParcelableArrayList(ServerDetailChatFragment.EXTRA_CHAT_ENTRIES);
		}
		else
		{
			mServerId = getArguments().getLong(ServerDetailFragment.EXTRA_SERVER);
		}

		if (mEntries == null)
		{
			mEntries = new ArrayList<>();
		}

		mAdapter = new ChatAdapter(getActivity(), mEntries);
		setListAdapter(mAdapter);

		// Runs last so that mServerId is already set for the query.
		loadServer();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		Loader<Cursor> loader = null;

		// Strips the per-instance offset; any id other than LOADER_CHAT throws.
		switch (id - hashCode())
		{
			case ServerDetailChatFragment.LOADER_CHAT:
				loader = new CursorLoader(
						getActivity(),
						ChatContract.Chat.CONTENT_URI,
						ChatContract.Chat.Projection.SELECT_ALL,
						ChatContract.Chat.QueryBuilder.buildServerQuery(mServerId),
						null,
						null
				);
				break;
			default:
				throw new IllegalArgumentException("Loader with id: " + id + " is unknown");
		}

		return loader;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_server_detail_chat, container, false);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		switch (loader.getId() - hashCode())
		{
			case ServerDetailChatFragment.LOADER_CHAT:
				// Drops the cursor so the adapter stops referring to data the loader is releasing.
				mAdapter.swapCursor(null);
				break;
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		// Ids other than this fragment's chat loader are ignored.
		switch (loader.getId() - hashCode())
		{
			case ServerDetailChatFragment.LOADER_CHAT:
				mAdapter.swapCursor(data);
				break;
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Destroying on every pause forces a fresh query on each resume; destroying a loader that
		// has delivered data calls onLoaderReset, which drops the cursor.
		getActivity().getSupportLoaderManager().destroyLoader(hashCode() + ServerDetailChatFragment.LOADER_CHAT);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The arguments bundle is passed through, but onCreateLoader ignores it and queries by
		// mServerId.
		getActivity().getSupportLoaderManager().initLoader(hashCode() + ServerDetailChatFragment.LOADER_CHAT, getArguments(), this);
	}

	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putLong(ServerDetailFragment.EXTRA_SERVER, mServerId);
		outState.putParcelableArrayList(ServerDetailChatFragment.EXTRA_CHAT_ENTRIES, mEntries);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		mSendMessageButton = (Button) view.findViewById(R.id.chat_send);
		mSendMessageText = (EditText) view.findViewById(R.id.chat_message);

		mSendMessageButton.setOnClickListener(this);
		mSendMessageText.setOnClickListener(this);

		mSendMessageButton.setEnabled(false);
		mSendMessageText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
			{
			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
			{
			}

			@Override
			public void afterTextChanged(final Editable s)
			{
				// Enabled only while the field holds at least one character; after a callback
				// clears the field, length 0 keeps the button disabled.
				mSendMessageButton.setEnabled(s.length() > 0);
			}
		});

		getListView().setOnItemLongClickListener(new ChatListItemContextListener(getActivity(), getListView()));
	}

	// endregion
}
