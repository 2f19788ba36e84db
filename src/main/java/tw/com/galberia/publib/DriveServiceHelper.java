package tw.com.galberia.publib;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Drive v3 calls of the app, each run on a worker thread and handed back as a Task.
 * With the drive.file scope the app sees only the files it created itself.
 */
public class DriveServiceHelper {
    /**
     * Threads are created on demand and reused when idle. Calls never wait for each other, so two
     * of them can run at the same time.
     */
    private static final Executor executor = Executors.newCachedThreadPool();
    private final Drive driveService;

    public DriveServiceHelper(Drive driveService) {
        this.driveService = driveService;
    }

    /**
     * Every file the app can see, trashed ones included, with the fields the callers read.
     */
    public Task<FileList> queryFiles() {
        return Tasks.call(executor, this::listFiles);
    }

    private FileList listFiles() throws IOException {
        List<File> files = new ArrayList<>();
        String pageToken = null;
        do {
            // No q filter is set, so trashed files are listed too.
            FileList page = driveService.files().list()
                    .setSpaces("drive")
                    .setFields("nextPageToken, files(id, name, description, trashed, createdTime)")
                    .setPageToken(pageToken)
                    .execute();
            // A page can come back with no files list at all.
            if (page.getFiles() != null) files.addAll(page.getFiles());
            // A null token means the last page was read.
            pageToken = page.getNextPageToken();
        } while (pageToken != null);
        // The merged list carries only files and has no page token.
        return new FileList().setFiles(files);
    }

    /**
     * Uploads the local file as a new Drive file with the given name and description.
     */
    public Task<File> uploadFile(String localFilePath, String driveFileName, String description) {
        return Tasks.call(executor, () -> {
            File metadata = new File().setName(driveFileName).setDescription(description);
            // Always sent as octet-stream, whatever the local file holds.
            FileContent content = new FileContent("application/octet-stream", new java.io.File(localFilePath));
            // Only id is filled in on the returned File.
            return driveService.files().create(metadata, content).setFields("id").execute();
        });
    }

    /**
     * Deletes every file with this name, then creates an empty one that carries the description.
     */
    public Task<File> delAndCreateFile(String driveFileName, String description) {
        return Tasks.call(executor, () -> {
            // Every file with the name is removed, duplicates included, and Drive v3 delete skips
            // the trash. If create then fails, no file with the name remains.
            for (File f : listFiles().getFiles()) {
                if (driveFileName.equals(f.getName())) driveService.files().delete(f.getId()).execute();
            }
            File metadata = new File().setName(driveFileName).setDescription(description);
            // A metadata-only create, so the new file has no content.
            return driveService.files().create(metadata).setFields("id").execute();
        });
    }

    /**
     * Downloads the content of a Drive file into a local file.
     */
    public Task<Void> readFile(String fileId, String localFilePath) {
        return Tasks.call(executor, () -> {
            // The stream is closed even when the download fails, but a partial local file may
            // remain.
            try (java.io.OutputStream out = new java.io.FileOutputStream(localFilePath)) {
                driveService.files().get(fileId).executeMediaAndDownloadTo(out);
            }
            // A Task<Void> still needs a returned value.
            return null;
        });
    }
}
