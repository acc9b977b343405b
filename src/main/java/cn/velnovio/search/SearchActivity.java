/*
 * Runs the search page. A typed word, or the last saved word when tapped, is trimmed and saved to
 * shared preferences, and then the hidden results fragment is shown, or told to refresh if it is
 * already visible. The saved word is the only thing passed to the results, so saving must come
 * before showing. On start, a previously saved word is offered as a one-tap history entry.
 */
package cn.velnovio.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.velnovio.R;

/**
 * 搜索页：输入关键词后存到 "history_key_word" 的 "key_word"，结果由 ContentFragment 按该词加载
 */
public class SearchActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText mSearchEdit;
    private View mHistoryView;
    private TextView mHistoryWord;
    private SharedPreferences mKeyWordPreference;
    private ContentFragment mContentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mKeyWordPreference = getSharedPreferences("history_key_word", Context.MODE_PRIVATE);
        mSearchEdit = findViewById(R.id.search_edit);
        mHistoryView = findViewById(R.id.search_history);
        mHistoryWord = findViewById(R.id.search_history_word);
        findViewById(R.id.search_back).setOnClickListener(this);
        findViewById(R.id.search_go).setOnClickListener(this);
        mHistoryWord.setOnClickListener(this);
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a search; other actions return false and
                // keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(mSearchEdit.getText().toString());
                    return true;
                }
                return false;
            }
        });

        // Only one word is kept, because each search overwrites it; with none saved, the history
        // row stays as the layout declares it.
        String lastWord = mKeyWordPreference.getString("key_word", "");
        if (!TextUtils.isEmpty(lastWord)) {
            mHistoryWord.setText(lastWord);
            mHistoryView.setVisibility(View.VISIBLE);
        }

        // The results page starts hidden; showing it makes it load page 1 of the stored word.
        mContentFragment = new ContentFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.search_container, mContentFragment)
                .hide(mContentFragment)
                .commit();
    }

    /**
     * Stores the word first (ContentFragment reads it when it sends the request), then shows the
     * results page, or reloads it when it is already shown.
     */
    private void search(String word) {
        // Blank or whitespace-only input is rejected with a toast, and nothing is saved.
        word = word.trim();
        if (TextUtils.isEmpty(word)) {
            Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // commit() writes synchronously, so the word is in place before the fragment is shown or
        // refreshed.
        mKeyWordPreference.edit().putString("key_word", word).commit();
        hideKeyboard();
        // Nothing on this page shows the history row again once a search has started.
        mHistoryView.setVisibility(View.GONE);
        // The first search shows the fragment; later searches call setRefresh because the fragment
        // is already visible.
        if (mContentFragment.isHidden()) {
            getSupportFragmentManager().beginTransaction().show(mContentFragment).commit();
        } else {
            mContentFragment.setRefresh();
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_back:
                finish();
                break;
            case R.id.search_go:
                search(mSearchEdit.getText().toString());
                break;
            case R.id.search_history_word:
                // Tapping the history word copies it into the box with the cursor at the end, then
                // searches for it as if it had been typed.
                String word = mHistoryWord.getText().toString();
                mSearchEdit.setText(word);
                mSearchEdit.setSelection(word.length());
                search(word);
                break;
        }
    }
}
