package app.adapter;

import bravario.com.bravario.mode.MyNote;

class DeleteNoteAction implements Runnable {
    final NoteAdapter2 adapter;
    final int position;
    final MyNote.DataBean note;

    DeleteNoteAction(NoteAdapter2 adapter, int position, MyNote.DataBean note) {
        this.adapter = adapter;
        this.position = position;
        this.note = note;
    }

    @Override
    public void run() {
        adapter.deleteNote(position, note.getCourseId());
    }
}
