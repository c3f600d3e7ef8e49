/*
 * Shows a vertical list of genre sections, each a title above its own horizontal list of movies.
 * Each section holder creates one nested RecyclerView with a horizontal layout and a
 * RelatedMovieAdapter when it is built. Binding then only swaps in that section's movies and the
 * shared listener, so recycled holders keep reusing their inner adapter.
 */
package com.brirenix.mobile.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirenix.mobile.models.GenreSection;
import com.brirenix.mobile.models.Movie;
import com.tnn.ott.brirenix.R;

import java.util.ArrayList;
import java.util.List;

public final class GenreSectionAdapter extends RecyclerView.Adapter<GenreSectionAdapter.SectionViewHolder> {

    public List<GenreSection> sections = new ArrayList<>();
    /**
     * Handed to each inner adapter at bind time, so replacing it reaches a row only when that row
     * is bound again.
     */
    public RelatedMovieAdapter.OnRelatedMovieClickListener listener;

    public final void setSections(ArrayList<GenreSection> list) {
        // A null list is replaced with an empty one, so getItemCount and binding never see null.
        // Every row is redrawn because no per-item comparison is made.
        sections = list != null ? list : new ArrayList<>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public final SectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_home_section, parent, false);
        return new SectionViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(@NonNull SectionViewHolder h, int position) {
        GenreSection section = sections.get(position);
        // A section with no title shows an empty header.
        String title = section.getTitle() != null ? section.getTitle() : "";
        h.sectionTitle.setText(title);

        List<Movie> movies = section.getMovies();
        h.relatedAdapter.setItems(movies);
        // The listener is reassigned on each bind because the holder, and its inner adapter, may
        // previously have shown another section.
        h.relatedAdapter.listener = listener;
    }

    @Override
    public final int getItemCount() { return sections.size(); }

    public static final class SectionViewHolder extends RecyclerView.ViewHolder {
        public final TextView sectionTitle;
        public final RelatedMovieAdapter relatedAdapter;

        public SectionViewHolder(View v) {
            super(v);
            sectionTitle = v.findViewById(R.id.sectionTitle);
            RecyclerView recycler = v.findViewById(R.id.videosRecyclerView);
            recycler.setHasFixedSize(false);
            // Nested scrolling is switched off for the inner horizontal list, which sits inside
            // the outer vertical list.
            recycler.setNestedScrollingEnabled(false);
            recycler.setLayoutManager(new LinearLayoutManager(
                    v.getContext(), LinearLayoutManager.HORIZONTAL, false));
            relatedAdapter = new RelatedMovieAdapter();
            recycler.setAdapter(relatedAdapter);
        }
    }
}
