/*
 * Screen that hosts an EditButtonFragment in the activity's content area, builds the fragment only
 * on first creation, and reports each resume to the ActivityTracker singleton.
 */
package de.dalnevex.rustdroid.ui.editbutton.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import b.j.d.l0;

import app.common.rust.service.local.tracking.ActivityTracker;
import app.common.rust.ui.BaseActivity;
import app.common.rust.ui.editbutton.fragment.EditButtonFragment;

import de.dalnevex.rustdroid.R;

public class EditButtonActivity extends BaseActivity {

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The home item is handled and consumed here; every other item goes to the superclass.
      case android.R.id.home:
        u.a();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  
  /**
   * Builds an explicit intent with no extras, so onCreate then reads null from getExtras().
   */
  public static Intent createIntent(Context context) {
    final Intent intent = new Intent(context, EditButtonActivity.class);

    return intent;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    final Bundle extras = getIntent().getExtras();

    // On recreation the fragment manager restores the existing fragment, so adding a new one here
    // would create a second copy.
    if (savedInstanceState == null) {
      final Fragment fragment = new EditButtonFragment();
      fragment.d(true);
      fragment.k(extras);

      final l0 transaction = j().a();
      transaction.a(android.R.id.content, fragment);
      transaction.a();
    }

    q().c(true);
  }


  @Override
  public void onResume() {
    super.onResume();
    // Reported after super.onResume(), once the base class has finished resuming.
    ActivityTracker.getInstance().onActivityResumed(this);
  }
}
