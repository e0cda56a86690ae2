/*
 * Confirm action that NoteAdapter2 hands to its prompt dialog: when run, it asks that adapter to
 * delete the notes of the captured entry's course at the captured row position.
 */
package app.adapter;

import bravario.com.bravario.mode.NoteList;

class DeleteNoteAction implements Runnable {
    final NoteAdapter2 adapter;
    final int position;
    final NoteList.DataBean note;

    DeleteNoteAction(NoteAdapter2 adapter, int position, NoteList.DataBean note) {
        this.adapter = adapter;
        this.position = position;
        this.note = note;
    }

    @Override
    public void run() {
        adapter.deleteNote(position, note.getCourseId());
    }
}
