/*
 * Shows one server's console log, lets it be filtered from a search view, and sends raw commands.
 * The server row id comes from saved state or the arguments, and the server row is read once in
 * onCreate. A CursorLoader over the console provider, started in onResume and destroyed in
 * onPause, feeds ConsoleAdapter, which is attached in onViewCreated along with list text
 * filtering. A typed command is stored locally, sent through RustRconService, and on finish the
 * callback unlocks the input. For websocket RCON servers, it also stores the command's response as
 * a further console line.
 */
package de.dalnevex.rustdroid.ui.serverdetail.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.service.console.provider.ConsoleContract;
import de.dalnevex.rustdroid.service.factory.ServerFactory;
import de.dalnevex.rustdroid.service.server.provider.ServerContract;
import de.dalnevex.rustdroid.service.server.service.ConsoleRequestService;
import de.dalnevex.rustdroid.service.server.service.RustRconService;
import de.dalnevex.rustdroid.ui.BaseListFragment;
import de.dalnevex.rustdroid.ui.serverdetail.adapter.ConsoleAdapter;
import de.dalnevex.rustdroid.ui.serverdetail.model.ConsoleEntry;
import de.dalnevex.rustdroid.ui.serverlist.model.Server;
import de.dalnevex.rustdroid.view.ConsoleListItemContextListener;

import peltelin.regam.entity.ConnectionType;
import peltelin.regam.entity.callback.CommandCallback;
import peltelin.regam.entity.command.AbstractCommand;

import java.util.ArrayList;

/**
 * Server detail console fragment
 */
public class ServerDetailConsoleFragment extends BaseListFragment implements
		LoaderManager.LoaderCallbacks<Cursor>,
		SearchView.OnQueryTextListener,
		View.OnClickListener,
		ServerDetailFragment
{
	public static final String TAG = ServerDetailConsoleFragment.class.getCanonicalName();

	/**
	 * Offset added to hashCode() for this instance's loader id in the shared activity
	 * LoaderManager; e.g. hashCode 500 gives id 532, and the callbacks subtract hashCode() to get
	 * 32 back.
	 */
	private static final int LOADER_CONSOLE = 32;

	private static final String EXTRA_CONSOLE_ENTRIES = "console_entries";

	/**
	 * Server row id, from saved state when present, otherwise from the arguments under
	 * ServerDetailFragment.EXTRA_SERVER.
	 */
	private long   mServerId;
	private Server mServer;

	private Button   mSendCommandButton;
	private EditText mSendCommandText;

	private ConsoleAdapter mAdapter;

	private ArrayList<ConsoleEntry> mEntries;

	// region "Private methods"
	private void loadServer()
	{
		// Synchronous read of the server row on the calling thread; mServer supplies the
		// connection type checked after each command.
		final Cursor cursor = getActivity().getContentResolver().query(
				ServerContract.Server.UriBuilder.buildServerQuery(mServerId),
				ServerContract.Server.Projection.SELECT_ALL,
				null, null, null);

		cursor.moveToFirst();
		mServer = ServerFactory.getServerByCursor(cursor);
		cursor.close();
	}

	private void sendRawConsoleCommand(final EditText editText)
	{
		// Locks input while the command runs; the callbacks unlock only the text field, and the
		// button returns through the TextWatcher when new text is typed.
		editText.setEnabled(false);
		mSendCommandButton.setEnabled(false);

		final ConsoleRequestService consoleRequestService = ConsoleRequestService.getInstance();
		// The typed command is stored with the current time in whole seconds and flag 1 before it
		// is sent; a response line stored later uses flag 0 instead.
		consoleRequestService.addConsoleLine(
				mServerId,
				(int) (System.currentTimeMillis() / 1000),
				editText.getText().toString(),
				1
		);

		final CommandCallback callback = new CommandCallback()
		{
			@Override
			public void onFailed(AbstractCommand command)
			{
				// Ignores callbacks that arrive after the fragment is detached, when getActivity()
				// could return null.
				if (!isAdded())
				{
					return;
				}

				// Posted to the main thread so the view changes happen there, whatever thread
				// reports the result.
				getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						editText.setEnabled(true);
						mSendCommandText.getText().clear();
					}
				});
			}

			@Override
			public void onFinish(final AbstractCommand command)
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
						mSendCommandText.getText().clear();

						// websocket rcon returns the command's output in the response
						if (mServer.getConnectionType() == ConnectionType.CONNECTION_TYPE_RCON_WEBSOCKET && command.getResponse() != null)
						{
							// Stored from the UI thread with the finish time rather than the send
							// time; other connection types add no response line.
							consoleRequestService.addConsoleLine(
									mServerId,
									(int) (System.currentTimeMillis() / 1000),
									command.getResponse().toString(),
									0
							);
						}
					}
				});
			}
		};

		// The field is cleared only in the callback, so its text is still the command here.
		RustRconService.getInstance().sendRawCommand(mServer, editText.getText().toString(), callback);
	}
	// endregion

	// region "Implemented methods"
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Only the send button sends; clicks on the command field, which also uses this
			// listener, do nothing.
			case R.id.console_send:
				sendRawConsoleCommand(mSendCommandText);
				break;
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Needed for onCreateOptionsMenu to be called, which is where the search view gets its
		// listener.
		setHasOptionsMenu(true);

		if (savedInstanceState != null)
		{
			mServerId = savedInstanceState.getLong(ServerDetailFragment.EXTRA_SERVER);
			mEntries = savedInstanceState.getParcelableArrayList(ServerDetailConsoleFragment.EXTRA_CONSOLE_ENTRIES);
		}
		else
		{
			mServerId = getArguments().getLong(ServerDetailFragment.EXTRA_SERVER);
		}

		if (mEntries == null)
		{
			mEntries = new ArrayList<>();
		}

		// Created here but attached in onViewCreated, after the list view exists.
		mAdapter = new ConsoleAdapter(getActivity(), mEntries);

		// Runs after mServerId is set, because the query is keyed by it.
		loadServer();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		Loader<Cursor> loader = null;

		// Strips the per-instance offset; any id other than LOADER_CONSOLE throws.
		switch (id - hashCode())
		{
			case ServerDetailConsoleFragment.LOADER_CONSOLE:
				loader = new CursorLoader(
						getActivity(),
						ConsoleContract.Console.CONTENT_URI,
						ConsoleContract.Console.Projection.SELECT_ALL,
						ConsoleContract.Console.QueryBuilder.buildServerQuery(mServerId),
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
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.server_detail_console, menu);

		// The action view can be null, in which case no listener is set and the list cannot be
		// filtered.
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_item_search));

		if (searchView != null)
		{
			searchView.setOnQueryTextListener(this);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_server_detail_console, container, false);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		switch (loader.getId() - hashCode())
		{
			case ServerDetailConsoleFragment.LOADER_CONSOLE:
				mAdapter.swapCursor(null);
				break;
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		// Loaders with other ids are ignored.
		switch (loader.getId() - hashCode())
		{
			case ServerDetailConsoleFragment.LOADER_CONSOLE:
				mAdapter.swapCursor(data);
				break;
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Destroyed on every pause, so each resume runs a fresh query; destroying a loader that
		// has delivered data triggers onLoaderReset, which drops the cursor.
		getActivity().getSupportLoaderManager().destroyLoader(hashCode() + ServerDetailConsoleFragment.LOADER_CONSOLE);
	}

	@Override
	public boolean onQueryTextChange(final String newText)
	{
		// An empty query removes the filter; otherwise the ListView passes the text to the
		// adapter's filter, which works only because text filtering is enabled in onViewCreated.
		if (TextUtils.isEmpty(newText))
		{
			getListView().clearTextFilter();
		}
		else
		{
			getListView().setFilterText(newText);
		}

		return true;
	}

	@Override
	public boolean onQueryTextSubmit(final String query)
	{
		// Returning false leaves submit to the SearchView's default handling; filtering already
		// follows each change.
		return false;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The arguments are passed along, but onCreateLoader ignores them and queries by
		// mServerId.
		getActivity().getSupportLoaderManager().initLoader(hashCode() + ServerDetailConsoleFragment.LOADER_CONSOLE, getArguments(), this);
	}

	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putLong(ServerDetailFragment.EXTRA_SERVER, mServerId);
		outState.putParcelableArrayList(ServerDetailConsoleFragment.EXTRA_CONSOLE_ENTRIES, mEntries);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		setListAdapter(mAdapter);

		getListView().setTextFilterEnabled(true);

		mSendCommandButton = (Button) view.findViewById(R.id.console_send);
		mSendCommandText = (EditText) view.findViewById(R.id.console_command);

		mSendCommandButton.setOnClickListener(this);
		mSendCommandText.setOnClickListener(this);

		mSendCommandButton.setEnabled(false);
		mSendCommandText.addTextChangedListener(new TextWatcher()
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
				// Enabled only while the field is non-empty; when a callback clears the field,
				// length 0 keeps the button off.
				mSendCommandButton.setEnabled(s.length() > 0);
			}
		});

		getListView().setOnItemLongClickListener(new ConsoleListItemContextListener(getActivity(), getListView()));
	}

	// endregion
}
