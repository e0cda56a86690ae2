/*
 * Shows an answer card as a grid whose cells come from AnswerCardAdapter, created with this
 * activity.
 */
package bravario.com.bravario.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;

import com.mivetia.R;

import app.adapter.AnswerCardAdapter;

public class AnswerCardActivity extends Activity {

    private GridView gridView;

    private void bindViews() {
        gridView = (GridView) findViewById(R.id.answercard_gridview);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answercard);
        // bindViews must run after setContentView, or findViewById would not find the grid.
        bindViews();
        AnswerCardAdapter adapter=new AnswerCardAdapter(this);
        gridView.setAdapter(adapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
