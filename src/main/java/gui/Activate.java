/*
 * Shows one shared window for activating a BoostBuilding. open creates the instance once, stores
 * the building, fills the views with update and shows it. update picks one of two layouts
 * depending on whether the building is within bounds: a warning with the purchase button hidden,
 * or the boost percentage and cash cost. The OK button passes the upgrade steps to Buy.exec as a
 * runnable. hide drops both the static instance and the building, so the next open starts from a
 * new window.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.cia2basis.R;

import common.F;

import definitions.Variables;

import game.Game;

import gui.component.Button;

import managers.ObjectManager;
import managers.WindowManager;

import objects.BoostBuilding;

public class Activate extends Window {  
    
    private static Activate instance = null;
    private TextView title, description, question, cashCost, currencyValue;
    private ImageView preview, currencyImage;
    private Button ok; 
    private View close, button;
    /**
     * Set only by open and cleared by hide. update and the OK listener both dereference it, so
     * neither may run once the window is hidden.
     */
    private BoostBuilding object;
        
    private Activate() {
        super(R.layout.activate, true);
    }
    
    //Launch from other places    
    public static void open(BoostBuilding object) {
        // While the window is visible a call is ignored, so the building already shown is not
        // replaced by another one.
        if (!Activate.isOpen()) {
            Activate.checkInstance(); 
            instance.object = object;
            instance.update();
            instance.show();
        }
    }  
    
    public static void close() {
        if (instance != null) instance.hide();
    } 
    
    public void hide() {
        super.hide();
        // Clearing the static reference makes isOpen false and makes checkInstance build and
        // inflate a new window on the next open.
        Activate.instance = null;
        object = null;
    }
    
    public static void checkInstance() {
        if (instance == null) {
            instance = new Activate();
            instance.inflate();
        }
    }
    
    public static boolean isOpen() {
        return (instance != null && WindowManager.isVisible(Activate.class.getName()));
    } 
    
    public void getElements() {
        View view = getView();
        title = (TextView) view.findViewById(R.id.title);  
        description = (TextView) view.findViewById(R.id.description);
        cashCost = (TextView) view.findViewById(R.id.button_cash_text);
        question = (TextView) view.findViewById(R.id.question);
        currencyValue = (TextView) view.findViewById(R.id.currency_value);
        currencyImage = (ImageView) view.findViewById(R.id.currency_image);
        preview = (ImageView) view.findViewById(R.id.preview);
        ok = (Button) view.findViewById(R.id.button_ok);
        button = (View) view.findViewById(R.id.button);
        close = (View) view.findViewById(R.id.close);  
    }
    
    public void update() {
        setDirtyBitmap(preview, ObjectManager.getBitmapUnscaled(object.getKey()));
        title.setText(object.getName());
        if (!object.isWithinBounds()) {
            currencyImage.setImageResource(R.drawable.exclamationmark);
            currencyValue.setText(R.string.buy_surrounding_land);
            description.setText(object.getInActiveDescription());
            question.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
        } else {
            currencyImage.setImageResource(object.getCurrencyImageResource());
            // For a boost percentage of 15 this shows "+15%".
            currencyValue.setText("+"+object.getBoostPercentage()+"%");
            description.setText(object.getDescription());
            question.setVisibility(View.VISIBLE);
            cashCost.setText(F.numberFormat(object.getUpgradeCostCash(), false));
            button.setVisibility(View.VISIBLE);
        }
    }
    
    public void addListeners() {    
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (hasFocus()) {
                    // Bounds are checked again at click time, because the button's visibility was
                    // only set when update last ran.
                    if (!object.isWithinBounds()) {
                        ErrorMessage.show(Game.string(R.string.buy_surrounding_land));
                        return;
                    }
                    long cashCost = object.getUpgradeCostCash();
                    // These steps run only when Buy.exec runs the runnable. The cost is read just
                    // before, so the amount shown is the amount passed to Buy.exec.
                    Runnable runnable = new Runnable() {
                        public void run() {
                            object.startUpgrade();
                            Game.trackGameEvent("Activate", object.getKey());
                            Game.buildingActivated(object.getKey());
                            WindowManager.closeAll();
                        }
                    };
                    Buy.exec(Variables.Currency.CASH, cashCost, runnable);                    
                }
            }
        });  
        
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (hasFocus()) hide();
            }
        });
    }      
}
