/*
 * Backs a list of security questions, showing one row per question with its text and a checkmark.
 * Each row view is inflated once and then recycled, with its child views cached in a holder kept
 * in the view's tag. At most one question is marked as selected, and that question's row is the
 * only one whose checkmark is visible. Setting the selection makes the list redraw.
 */
package com.ralnetra.android.profile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.auth.rest.Question;

public class SecurityQuestionsAdapter extends BaseAdapter {

    private Context context;
    private Question[] questions;
    /**
     * Compared with equals against each row's question. When null, no row shows the checkmark.
     */
    private Question selectedQuestion;


    public SecurityQuestionsAdapter(Context context, Question[] questions) {
        this.context = context;
        this.questions = questions;
    }

    @Override
    public int getCount() {
        return questions.length;
    }

    @Override
    public Question getItem(int i) {
        return questions[i];
    }

    @Override
    public long getItemId(int i) {
        // The array position serves as the row id, since each position maps to exactly one array
        // entry.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views already carry their holder in the tag, so the holder is built only when a
        // new row is inflated. The later getTag cast relies on this.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.profile_security_question_selection_item_view, parent, false);
            ViewHolder vh = new ViewHolder();
            vh.questionText = (TextView) convertView.findViewById(R.id.questionTextView);
            vh.checkmark = (ImageView) convertView.findViewById(R.id.checkmark_image);
            convertView.setTag(vh);
        }

        Question question = getItem(position);

        ViewHolder vh = (ViewHolder) convertView.getTag();

        vh.questionText.setText(question.questionText);

        // INVISIBLE rather than GONE keeps the checkmark's space, so the text does not shift when
        // the selection moves between rows.
        if (selectedQuestion != null && selectedQuestion.equals(question)) {
            vh.checkmark.setVisibility(View.VISIBLE);
        } else {
            vh.checkmark.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    public void setSelectedQuestion(Question selectedQuestion) {
        this.selectedQuestion = selectedQuestion;
        // Redraws the visible rows so the old row's checkmark is hidden and the new one's is
        // shown.
        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView questionText;
        ImageView checkmark;
    }
}
