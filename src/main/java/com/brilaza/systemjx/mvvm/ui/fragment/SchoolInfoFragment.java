/*
 * Displays one block of text. setContent may be called before or after the view exists, and the
 * stored text is applied whenever the text view is available.
 */
package com.brilaza.systemjx.mvvm.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brilaza.systemjx.R;

import org.jetbrains.annotations.NotNull;

public class SchoolInfoFragment extends Fragment {
    private TextView textView;
    private String content;

    /**
     * Stores the text and, if the view already exists, shows it at once; otherwise onViewCreated
     * applies it later. Returns this so it can be chained after construction.
     */
    public SchoolInfoFragment setContent(String str) {
        content = str;
        if (textView != null) {
            textView.setText(content);
        }
        return this;
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_school_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textView = view.findViewById(R.id.tv_content);
        // Stored content is re-applied whenever the view is recreated. A null value leaves the
        // layout's own text.
        if (content != null) {
            textView.setText(content);
        }
    }
}
