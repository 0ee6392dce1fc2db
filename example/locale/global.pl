title|Przykład ixbevik
start|Rozpocznij grę
quit|
