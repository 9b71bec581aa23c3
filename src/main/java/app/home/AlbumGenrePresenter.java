/*
 * Loads album genres and their album pages for a paged genre screen. setBuffering fetches the
 * genre list and calls loadFirstGenreBatch, which fetches details for the first genre and hands
 * them to the view with setData. Each loadNextGenreBatch call then fetches one more genre and
 * appends it with showGenres, while loadAlbums pages user playlists inside one genre row.
 * loadState guards the genre-level loads, and each row keeps its own PageState keyed by row index.
 */
package app.home;

import android.util.SparseArray;

import app.api.MediaApi;

import app.player.BasePresenter;

import ui.contract.AlbumGenreView;

import java.util.List;

import app.dialog.PageState;

import app.type.LoadState;

import vn.dordevia.tvbox.model.AlbumGenre;

public class AlbumGenrePresenter extends BasePresenter<List<AlbumGenre>, AlbumGenreView> {

    private int genreIndex = 0;
    /**
     * loadNextGenreBatch runs only while this is NONE; setBuffering and loadFirstGenreBatch set
     * LOAD_NEW, so batch requests made during a refresh are ignored.
     */
    public LoadState loadState = LoadState.NONE;
    private List<AlbumGenre> genres;
    private final SparseArray<PageState> albumPageStates = new SparseArray<PageState>();

    public void loadFirstGenreBatch() {
        ifViewAttached(view -> {
            loadState = LoadState.LOAD_NEW;
            // The first batch is just the first genre: with 5 genres the sublist is [0, 1).
            List<AlbumGenre> sublist = genres.subList(0, 1 < genres.size() ? 1 : genres.size());
            if (sublist.size() == 0) return;
            addSubscription(MediaApi.getAlbumGenreDetails(sublist.toArray(new AlbumGenre[sublist.size()]))
                    .subscribe(albumGenres -> {
                                if (albumGenres != null && albumGenres.size() > 0) {
                                    view.setData(albumGenres);
                                    view.showContent();
                                }
                                loadState = LoadState.NONE;
                                // Set on success only, so the next batch starts at the second
                                // genre.
                                genreIndex = 1;
                            },
                            throwable -> {
                                loadState = LoadState.NONE;
                                view.showError(throwable, true);
                            },
                            () -> {
                            }));
        });
    }

    public void loadAlbums(int index) {
        ifViewAttached(view -> {
            PageState pageState = albumPageStates.get(index);
            if (pageState == null) {
                pageState = new PageState();
                pageState.pageSize = 10; // the genre's details brought page 1 of 10
                albumPageStates.put(index, pageState);
            }

            // A row that is already loading, or that was marked NO_MORE after an empty page,
            // ignores further requests.
            if (pageState.loadState != LoadState.NONE) return;
            if (genres == null || index >= genres.size()) return;
            pageState.loadState = LoadState.LOAD_MORE;

            int page = pageState.page + 1;
            int size = pageState.pageSize;
            if (index < genres.size()) {
                AlbumGenre genre = genres.get(index);
                // Copied to an effectively final local because the lambdas capture it and
                // pageState is reassigned above.
                PageState finalPageState = pageState;
                addSubscription(MediaApi.getUserPlaylists(genre.genreId, page, size)
                        .subscribe(playlists -> {
                            if (playlists != null && playlists.size() > 0) {
                                view.showAlbumsPage(index, playlists);
                                // page advances only when items arrived. An empty page sets
                                // NO_MORE, which ends paging for the row until the states are
                                // cleared, and an error resets to NONE so the same page is asked
                                // for again.
                                finalPageState.page = page;
                                finalPageState.loadState = LoadState.NONE;
                            } else {
                                finalPageState.loadState = LoadState.NO_MORE;
                            }
                        }, throwable -> {
                            throwable.printStackTrace();
                            finalPageState.loadState = LoadState.NONE;
                        }, () -> {

                        }));
            }
        });
    }

    public void loadNextGenreBatch() {
        ifViewAttached(view -> {
            if (loadState != LoadState.NONE) return;
            if (genres == null || genreIndex >= genres.size()) {
                view.showEmpty();
                return;
            }
            loadState = LoadState.LOAD_MORE;

            // Batches hold one genre, capped at the list end: with 3 genres and genreIndex 2 the
            // sublist is [2, 3), genreIndex becomes 3, and the next call shows the empty state.
            int nextBatch = genreIndex + 1;
            if (nextBatch >= genres.size()) nextBatch = genres.size();
            int finalNextBatch = nextBatch;
            List<AlbumGenre> sublist = genres.subList(genreIndex, finalNextBatch);

            if (sublist.size() == 0) {
                view.showEmpty();
                return;
            }

            addSubscription(MediaApi.getAlbumGenreDetails(sublist.toArray(new AlbumGenre[sublist.size()]))
                    .subscribe(
                            albumGenres -> {
                                if (albumGenres != null && albumGenres.size() > 0) {
                                    view.showGenres(albumGenres);
                                }
                                loadState = LoadState.NONE;
                                // Advances even when the details came back empty, so that genre is
                                // skipped; on error it stays put and the same genre is retried.
                                genreIndex = finalNextBatch;
                            },
                            throwable -> {
                                loadState = LoadState.NONE;
                                view.showError(throwable, true);
                            },
                            () -> {
                            }));
        });
    }

    @Override
    public void setBuffering(boolean refresh) {
        ifViewAttached(view -> {
            // Pending requests are cancelled first, so their late results cannot touch the
            // reloaded state.
            clearSubscriptions();
            PageState.clearLoadMore(albumPageStates);
            loadState = LoadState.LOAD_NEW;
            view.showLoading(refresh);

            addSubscription(MediaApi.getAlbumGenres()
                    .subscribe(
                            albumGenres -> {
                                loadState = LoadState.NONE;
                                if (albumGenres != null && albumGenres.size() > 0) {
                                    // An empty or null list keeps the previous genres; a new list
                                    // resets paging and fetches the first genre.
                                    genres = albumGenres;
                                    genreIndex = 0;
                                    albumPageStates.clear();
                                    loadFirstGenreBatch();
                                }
                            },
                            throwable -> {
                                loadState = LoadState.NONE;
                                view.showError(throwable, refresh);
                            },
                            () -> {
                            }));
        });

    }

    @Override
    public void refreshView() {

    }
}
