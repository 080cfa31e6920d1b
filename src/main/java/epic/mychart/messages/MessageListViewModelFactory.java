/*
 * Builds view models that take a message folder, passing the folder given here to the requested
 * class's constructor by reflection.
 */
package epic.mychart.messages;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.lang.reflect.InvocationTargetException;

public class MessageListViewModelFactory implements ViewModelProvider.Factory {
    private final MessageService.MessageFolder messageFolder;

    public MessageListViewModelFactory(MessageService.MessageFolder messageFolder) {
        this.messageFolder = messageFolder;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        try {
            return modelClass
                    .getConstructor(MessageService.MessageFolder.class)
                    .newInstance(messageFolder);
        } catch (IllegalAccessException | InstantiationException
                | InvocationTargetException | NoSuchMethodException e) {
            throw new RuntimeException("Can't create an instance of " + modelClass.getSimpleName(), e);
        }
    }
}
